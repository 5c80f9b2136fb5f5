/*
 * Static helpers that read device and process state from Android system services. getDeviceId and
 * getCountry each try sources in order and fall back when one yields nothing: the telephony device
 * id, then the build serial, then a fixed message; the line number's region, then the network
 * country, then the default locale. The remaining two ask ActivityManager whether this package
 * owns the top task or a running service of a given class.
 */
package com.mivitra.taxi.library.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public class DeviceUtils {

  public static String getDeviceId(@NonNull Context context) {
    String deviceId = getTelephonyDeviceId(context);

    if (TextUtils.isEmpty(deviceId)) {
      // Reached when the phone-state permission is missing or the telephony id is null or empty.
      deviceId = Build.SERIAL;
      if (TextUtils.isEmpty(deviceId)){
        deviceId = "Error getting deviceId";
      }
    }

    return deviceId;
  }

  /**
   * @return - a country code of the phone (tablet) country settings, or null if it could not be detected
   */
  @SuppressWarnings("ResourceType")
  public static String getCountry(@NonNull Context context) {
    TelephonyManager tm = null;

    if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
      tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    String countryCode = null;
    if (tm != null) {
      String number = tm.getLine1Number();
      // Skips numbers made only of zeros, e.g. "0000", which cannot name a region.
      if (!TextUtils.isEmpty(number) && !number.matches("^0*$")) {
        countryCode = parseNumber(number);
      }
    }

    if (countryCode == null) {
      if (tm != null) {
        countryCode = tm.getNetworkCountryIso();
      }

      // getNetworkCountryIso returns an empty string without a network; that falls through to the
      // locale too.
      if (TextUtils.isEmpty(countryCode)) {
        countryCode = Locale.getDefault().getCountry();
      }
    }

    // Upper-cased with Locale.US so case mapping doesn't follow the device's language rules, e.g.
    // "in" becomes "IN".
    return (countryCode != null) ? countryCode.toUpperCase(Locale.US) : null;
  }

  private static String parseNumber(@Nullable String phoneNumber) {
    if (phoneNumber == null) {
      return null;
    }

    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    Phonenumber.PhoneNumber number;
    try {
      // A null default region means only numbers in international form with a leading plus can be
      // parsed; others throw and yield null.
      number = phoneNumberUtil.parse(phoneNumber, null);
      return phoneNumberUtil.getRegionCodeForNumber(number);
    } catch (NumberParseException e) {}

    return null;
  }

  private static String getTelephonyDeviceId(@NonNull Context context) {
    String deviceId = null;

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED) {

      TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      deviceId = tel.getDeviceId();

    }

    return deviceId;
  }

  public static boolean isAppVisible(Context context) {
    boolean result = false;
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    try{
      // Only the top task is requested; any exception, including a null top activity, leaves the
      // result false.
      List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
      if (!taskInfo.isEmpty()){
        result = taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
      }
    } catch (Exception e){

    }

    return result;
  }

  public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service; both class name and package must match so
    // a same-named service of another app doesn't count.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName()) && context.getPackageName().equals(service.service.getPackageName())) {
        return true;
      }
    }
    return false;
  }
}
