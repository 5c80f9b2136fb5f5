/*
 * Builds the org.json request bodies that the passenger client sends to its backend, with one
 * static factory per request and all factories sharing the key constants declared at the top of
 * the class. Each factory creates a fresh JSONObject, puts its arguments under those keys and
 * returns it. The class holds no state, so the factories can be called in any order. A
 * JSONException is caught inside each factory: its stack trace is printed and the object is
 * returned with whatever keys were put before the failure. Coordinate arrays go through the
 * reflective getObjects helper before being wrapped in a JSONArray.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.library.util.DeviceUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so no instance is needed.
 */
public class ServiceUtils {
	//json param
	public static final String APP_TYPE = "passenger";

	/**
	 * PLATFORM and APP_TYPE are values, not keys: they are written under PARAM_PLATFORM and
	 * PARAM_APP_TYPE.
	 */
	public static final String PLATFORM = "android";

	/**
	 * Although it sits with the values, MANUAL is used as a key: getJSONSendReceipt puts true
	 * under it.
	 */
	public static final String MANUAL = "manual";

	public static final String PARAM_APP_NAME = "appName";
	
	public static final String PARAM_DEVICE_TOKEN = "deviceToken";
	
	public static final String PARAM_APP_TYPE = "appType";
	
	public static final String PARAM_PLATFORM = "platform";
	
	public static final String PARAM_REVISION = "rv";
	
	public static final String PARAM_PHONE = "phone";
	
	public static final String PARAM_COUNTRY = "country";
	
	public static final String PARAM_NUMBER = "number";
	
	public static final String PARAM_FLEET_ID = "fleetId";

	public static final String PARAM_DATA_ENCODE = "dataObjEncode";

	public static final String PARAM_EMAIL = "email";

	public static final String PARAM_FIRST_NAME = "firstName";

	public static final String PARAM_LAST_NAME = "lastName";

	public static final String PARAM_TIPS = "tips";

	public static final String PARAM_USER_ID = "userId";

	public static final String PARAM_STATUS = "status";

	public static final String PARAM_NUM = "num";

	public static final String PARAM_IS_DRIVER = "isDriver";

	public static final String PARAM_CARD_NUMBER = "cardNumber";

	public static final String PARAM_EXPIRE_DATE = "expiredDate";

	public static final String PARAM_CARD_HOLDER = "cardHolder";

	public static final String PARAM_POSTAL_CODE = "postalCode";

	public static final String PARAM_CVV = "cvv";

	public static final String PARAM_GATEWAY = "gateway";
	
	public static final String PARAM_LIST_CARD = "listCard";

	public static final String PARAM_BOOK_ID = "bookId";

	public static final String PARAM_LIKE = "like";

	public static final String PARAM_COMMENT = "comment";

	public static final String PARAM_ZIP_CODE_FROM = "zipCodeFrom";

	public static final String PARAM_ZIP_CODE_TO = "zipCodeTo";

	public static final String PARAM_TYPE_VEHICLE = "vehicleTypeId";

	public static final String PARAM_DISTANCE = "distance";

	public static final String PARAM_DURATION = "duration";

	public static final String PARAM_HOURLY = "isHourly";

	/**
	 * DATE has no PARAM_ prefix, but getJSONPromotionCode uses it as a request key.
	 */
	public static final String DATE = "date";

	public static final String PARAM_BODY = "body";

	public static final String PARAM_ID = "id";

	public static final String PARAM_PROMOTION_CODE = "promotionCode";

	public static final String PARAM_NAME = "name";

	public static final String PARAM_LIMIT = "limit";
	public static final String PARAM_SKIP = "skip";
	public static final String PARAM_RESERVATION = "reservation";

	public static final String PARAM_START = "start";

	public static final String PARAM_LIST_INBOX = "listInbox";

	public static final String PARAM_END = "end";

	public static final String PARAM_IS_RESERVATION = "isReservation";

	/**
	 * Key for the identifier that getJSONAuthorise reads from DeviceUtils.getDeviceId.
	 */
	public static final String PARAM_IME = "ime";

	public static final String PARAM_VEHICLE_TYPE = "vehicleType";
	
	//json data key
	public static final String TYPE = "type";
	
	public static final String ADDRESS = "address";
	
	public static final String ZIP_CODE = "zipCode";
	
	public static final String BUSINESS_NAME = "businessName";
	
	public static final String CITY = "city";
	
	public static final String GEO = "geo";
	
	public static final String IS_DELETE = "isDelete";

	public static final String CHANNEL = "channel";

	public static final String MEET_DRIVER = "meetDriver";

	public static final String BOOK_TYPE = "bookType";

	public static final String PICK_UP_TIME = "pickupTime";

	public static final String PROMO_CODE = "promoCode";

	public static final String PACKAGE_RATE_ID = "packageRateId";

	public static final String BOOK_FROM = "bookFrom";

	public static final String PICK_UP = "pickup";

	public static final String DESTINATION = "destination";

	public static final String PRICING_TYPE = "pricingType";

	/**
	 * Paging body holding only limit and skip, both written unchanged. The overload below adds one
	 * more field.
	 */
	public static JSONObject getJSONGetListBook(int limit, int skip) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_LIMIT, limit);
			json.put(PARAM_SKIP, skip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same as the two-argument overload, but also writes typeBook as the boolean reservation
	 * field.
	 */
	public static JSONObject getJSONGetListBook(int limit, int skip, boolean typeBook) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_LIMIT, limit);
			json.put(PARAM_SKIP, skip);
			json.put(PARAM_RESERVATION, typeBook);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public static JSONObject getJSONAuthorise(UserInfo info, Context context){
		JSONObject json = new JSONObject();
		try {
			// The phone is sent as a nested object holding country and number, not as flat fields.
			// info.getPhoneFormat() is called twice and must not return null, because a
			// NullPointerException is not caught here.
			JSONObject phone = new JSONObject();
			phone.put(PARAM_COUNTRY, info.getPhoneFormat().getCountry());
			phone.put(PARAM_NUMBER, info.getPhoneFormat().getNumber());
			json.put(PARAM_PHONE, phone);
			json.put(PARAM_FLEET_ID, info.getFleetId());
			json.put(PARAM_DEVICE_TOKEN, info.getDeviceToken());
			json.put(PARAM_APP_TYPE, APP_TYPE);
			json.put(PARAM_PLATFORM, PLATFORM);
			// rv carries the build's version name from BuildConfig, so each build reports its own
			// revision.
			json.put(PARAM_REVISION, BuildConfig.VERSION_NAME);
			json.put(PARAM_APP_NAME, "pearson_p");
			json.put(PARAM_IME, DeviceUtils.getDeviceId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The parameter order (end, fleetId, start, userId) differs from the put order. Both start and
	 * end are plain ints, so swapping them at a call site compiles without error.
	 */
	public static JSONObject getJSONGetListInbox(int end, String fleetId, int start, String userId) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_APP_TYPE, APP_TYPE);
			json.put(PARAM_END, end);
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_START, start);
			json.put(PARAM_USER_ID, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Body naming one inbox item by id, together with the userId it belongs to.
	 */
	public static JSONObject getJSONReadInbox(String id, String userId) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_ID, id);
			json.put(PARAM_USER_ID, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * dataEncode is passed through unchanged under dataObjEncode, and tips is sent as an int.
	 */
	public static JSONObject getJSONUpdatePassengerInfo(String dataEncode, String email, String firstName, String lastName,
														int tips) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_DATA_ENCODE, dataEncode);
			json.put(PARAM_EMAIL, email);
			json.put(PARAM_FIRST_NAME, firstName);
			json.put(PARAM_LAST_NAME, lastName);
			json.put(PARAM_TIPS, tips);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONUpdateHomeAddress(int type, String address, String zipCode,
													  String businessName, String city, boolean isDelete, double lat, double lon) {
		JSONObject json = new JSONObject();
		try {
			json.put(TYPE, type);
			json.put(ADDRESS, address);
			json.put(ZIP_CODE, zipCode);
			json.put(BUSINESS_NAME, businessName);
			json.put(CITY, city);
			json.put(IS_DELETE, isDelete);
			// Longitude goes first, then latitude, the order GeoJSON uses. For lat 10.8 and lon
			// 106.6 the geo field becomes [106.6,10.8].
			List<Double> geos = new ArrayList<>();
			geos.add(lon);
			geos.add(lat);
			json.put(GEO, new JSONArray(geos));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Each string in listInbox becomes one element of the listInbox array, in list order.
	 */
	public static JSONObject getJSONDeleteInbox(ArrayList<String> listInbox) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_LIST_INBOX, new JSONArray(listInbox));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * isDriver is always false here; status and num are written exactly as given.
	 */
	public static JSONObject getJSONGetListReceipt(int start, String userId, String fleetId, int status, int num) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_START, start);
			json.put(PARAM_USER_ID, userId);
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_STATUS, status);
			json.put(PARAM_NUM, num);
			json.put(PARAM_IS_DRIVER, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * listCard is stored as is, so the caller supplies the whole array.
	 */
	public static JSONObject getJSONDeleteCard(JSONArray listCard) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_LIST_CARD, listCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * All eight card fields are strings, each placed under its own key with no formatting or
	 * checks here.
	 */
	public static JSONObject getJSONEdtCard(String fleetId, String userId, String cardNumber,
											String expiredDate, String cardHolder,
											String postalCode, String cvv, String gateway) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_USER_ID, userId);
			json.put(PARAM_CARD_NUMBER, cardNumber);
			json.put(PARAM_EXPIRE_DATE, expiredDate);
			json.put(PARAM_CARD_HOLDER, cardHolder);
			json.put(PARAM_POSTAL_CODE, postalCode);
			json.put(PARAM_CVV, cvv);
			json.put(PARAM_GATEWAY, gateway);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONCancelJob(String fleetId, String bookId) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_BOOK_ID, bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONSendMessage(String userId, String fleetId, String bookId, String phoneNumber,
												String body, String id) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_BOOK_ID, bookId);
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_PHONE, phoneNumber);
			json.put(PARAM_BODY, body);
			json.put(PARAM_USER_ID, userId);
			// appType here is the literal "driver", not APP_TYPE as in the authorise and inbox
			// bodies.
			json.put(PARAM_APP_TYPE, "driver");
			json.put(PARAM_ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * rate is a boolean sent under like, so it carries only two values; comment is free text.
	 */
	public static JSONObject getJSONLike(String bookId, boolean rate, String comment) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_BOOK_ID, bookId);
			json.put(PARAM_LIKE, rate);
			json.put(PARAM_COMMENT, comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONPromotionCode(String fleetId, String promotionCode, String date, double[] pickup, String city) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_PROMOTION_CODE, promotionCode);
			json.put(DATE, date);
			// TextUtils.isEmpty treats null and zero-length strings alike, so in both cases the
			// city key is left out entirely rather than sent blank.
			if(!TextUtils.isEmpty(city)) {
				json.put(CITY, city);
			}
			// pickup is copied element by element through getObjects, so {10.8, 106.6} becomes
			// [10.8,106.6] in the given order. A null array throws from Array.getLength, and the
			// JSONException catch does not handle that.
			json.put(GEO, new JSONArray(getObjects(pickup)));
			// bookFrom is fixed to "paxApp" here, whereas getJSONGetETA takes it as an argument.
			json.put(BOOK_FROM, "paxApp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONSendEmail(String name, String email) {
		JSONObject json = new JSONObject();
		try {
			// type is the fixed number 4 here and 2 in getJSONSendReceipt; the caller cannot
			// choose it.
			json.put(TYPE, 4);
			json.put(PARAM_NAME, name);
			json.put(PARAM_EMAIL, email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONSendReceipt(String email, String bookId) {
		JSONObject json = new JSONObject();
		try {
			json.put(TYPE, 2);
			json.put(PARAM_EMAIL, email);
			json.put(MANUAL, true);
			json.put(PARAM_BOOK_ID, bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType, int pricingType) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_VEHICLE_TYPE, vehicleType);
			json.put(PRICING_TYPE, pricingType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Copies all sixteen arguments under sixteen keys. Note that typeVehicle goes under
	 * vehicleTypeId and promotionCode under promoCode, not under the similarly named PARAM_
	 * constants.
	 */
	public static JSONObject getJSONGetETA(String zipCodeTo, String zipCodeFrom, String typeVehicle, double distance, long duration,
										   String fleetId, String userId, double[]  pickUp, double[] destination, String city, String pickUpTime, int meetDriver,
										   int bookType, String bookFrom, String promotionCode, String packageId) {
		JSONObject json = new JSONObject();
		try {
			json.put(BOOK_FROM, bookFrom);
			json.put(CITY, city);
			json.put(MEET_DRIVER, meetDriver);
			json.put(BOOK_TYPE, bookType);
			json.put(PICK_UP_TIME, pickUpTime);
			json.put(PARAM_ZIP_CODE_TO, zipCodeTo);
			json.put(PARAM_ZIP_CODE_FROM, zipCodeFrom);
			json.put(PARAM_FLEET_ID, fleetId);
			json.put(PARAM_USER_ID, userId);
			json.put(PARAM_TYPE_VEHICLE, typeVehicle);
			// put(double) throws JSONException for a NaN or infinite distance. That stops the
			// filling early, so duration, pickup and every key after them are missing from the
			// returned object.
			json.put(PARAM_DISTANCE, distance);
			json.put(PARAM_DURATION, duration);
			json.put(PROMO_CODE, promotionCode);
			json.put(PACKAGE_RATE_ID, packageId);
			// pickUp is required: a null array makes getObjects throw, and because that exception
			// is not a JSONException it leaves this method.
			json.put(PICK_UP,new JSONArray(getObjects(pickUp)));
			// destination is optional; when it is null the key is omitted rather than sent as
			// null.
			if (destination != null) {
				json.put(DESTINATION, new JSONArray(getObjects(destination)));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	// Returns an ArrayList of objects (Object) out of ANY object that is an array.
	private static ArrayList<Object> getObjects(Object array) {
		// Array.getLength works on any array type, including a primitive double[], and throws
		// IllegalArgumentException for a non-array argument. Array.get boxes each primitive, so a
		// double[] yields Double elements that JSONArray accepts.
		int len = Array.getLength(array);
		// Capacity is preset to len, so adding the elements never resizes the list.
		ArrayList<Object> list = new ArrayList<Object>(len);
		for (int i = 0; i < len; i++) list.add(Array.get(array , i));
		return list;
	}
	public static JSONObject getSubscribe(String userId) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_USER_ID, userId);
			// channel is the fixed string "Driver", with a capital D; userId is the only variable
			// part.
			json.put(CHANNEL, "Driver");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Minimal body that holds only the device token, under deviceToken.
	 */
	public static JSONObject getTokenMap(String deviceToken) {
		JSONObject json = new JSONObject();
		try {
			json.put(PARAM_DEVICE_TOKEN, deviceToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
