/*
 * Checks email addresses and names against regular expressions and strips a fixed set of
 * punctuation from text. Each check compiles its pattern on every call and stores it, with its
 * matcher, in static fields that the next call overwrites.
 */
package com.mivitra.taxi.client.core.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator 
{

	// Regular expression check for email validation
 
	private static Pattern pattern;
	private static Matcher matcher;	
 
	/**
	 * Validate Email with regular expression
	 * 
	 * @param email
	 * @return true for Valid Email
	 *         false for Invalid Email
	 */
	public static boolean validate(final String email) { 
		pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,4})$");
		matcher = pattern.matcher(email);
		return matcher.matches();

	}

	public static boolean validateName(final String str) {
		// Allows 1 to 50 letters, spaces, commas, periods and semicolons, so digits, accented
		// letters and an empty string fail.
		pattern = Pattern.compile("^[a-zA-Z ,.;]{1,50}$");
		matcher = pattern.matcher(str);
		return matcher.matches();
	}
	public static String validateSpecialCharacter(String str) {
		ArrayList<String> specialCharacters = new ArrayList<String>();
		specialCharacters.add("=");
		specialCharacters.add("\"");
		specialCharacters.add(":");
		specialCharacters.add("^");
		specialCharacters.add("&");
		specialCharacters.add("#");
		specialCharacters.add("!");
		specialCharacters.add("~");
		specialCharacters.add("`");
		specialCharacters.add("?");
		specialCharacters.add("/");
		specialCharacters.add("]");
		specialCharacters.add("[");
		specialCharacters.add("}");
		specialCharacters.add("{");
		specialCharacters.add("%");
		specialCharacters.add(",");
		specialCharacters.add(".");
		specialCharacters.add(">");
		specialCharacters.add("<");


		StringBuilder regexStrBuilder = new StringBuilder();
		for(String str1 : specialCharacters){
			if(regexStrBuilder.length() != 0){
				regexStrBuilder.append("|");
			}
			// Pattern.quote keeps characters such as ^, ? and [ literal inside the alternation.
			regexStrBuilder.append(Pattern.quote(str1));
		}

		Pattern p = Pattern.compile(regexStrBuilder.toString());
		Matcher matcher = p.matcher(str);
		// Each match removes every occurrence of that character from str, while the matcher keeps
		// scanning the original text; "a.b,c" becomes "abc".
		while(matcher.find()){
			String character = matcher.group();
			str = str.replace(character, "");
		}
		return str;
	}
}
