package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.zip.Adler32;

import org.OpenUDID.OpenUDID_manager;

/**
 * Utility methods used by the event SDK.
 * 
 */
public final class DeviceUtils {
	/** Whether debug logging is enabled for the "Utils" tag */
	private static final boolean DEBUG = Log.isLoggable("Utils", Log.DEBUG);
	/**
	 * Lowercase digits, so sha1Hex always yields lowercase hex.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Returns the active network info.
	 * 
	 * @param context
	 *            The active Android application context
	 * @return the active NetworkInfo, or null if the context is null or the
	 *         permission is missing
	 */
	static NetworkInfo getNetworkInfo(Context context) {
		NetworkInfo networkInfo = null;
		if (context != null) {
			try {
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connManager.getActiveNetworkInfo();
			} catch (SecurityException se) {
				if (DEBUG) {
					Log.d("Utils", "No permission to get network info", se);
				}
			}
		}
		return networkInfo;
	}

	/**
	 * Unlike the other getters, a null context throws here.
	 */
	static String getNetworkOperator(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperator();
	}

	/**
	 * Returns null when the context or package name is null, or the package is not found.
	 */
	static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		if (context != null) {
			String packageName = context.getPackageName();
			if (packageName != null) {
				PackageManager pm = context.getPackageManager();
				try {
					packageInfo = pm.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("Utils", packageName + " package info not found.");
				}
			}
		}
		return packageInfo;
	}

	/**
	 * Generates a random UUID once and keeps it in the shared prefs, so later calls return the
	 * same value until the app data is cleared.
	 */
	static String getUuid(Context context) {
		String value = null;
		if (context != null) {
			SharedPreferences prefsStorage = context.getSharedPreferences(
					DeviceUtils.class.getName(), Context.MODE_PRIVATE);
			value = prefsStorage.getString("uuidPrefsString", null);
			if (value == null) {
				UUID uuid = UUID.randomUUID();
				value = uuid.toString();
				SharedPreferences.Editor editor = prefsStorage.edit();
				editor.putString("uuidPrefsString", value);
				// commit() writes synchronously, so the value is stored before it is returned.
				editor.commit();
			}
		}
		return value;
	}

	/**
	 * Reads Build.SERIAL by reflection, so a platform without the field gives null rather than
	 * failing.
	 */
	static String getSerialNumber() {
		String serial = null;
		try {
			Field field = Build.class.getDeclaredField("SERIAL");
			serial = (String) field.get(Build.class);
			Field fieldUnknown = Build.class.getDeclaredField("UNKNOWN");
			String unknown = (String) fieldUnknown.get(Build.class);
			// A serial equal to Build.UNKNOWN, ignoring case, is reported as null.
			if ((serial != null) && (unknown != null)
					&& serial.equalsIgnoreCase(unknown)) {
				serial = null;
			}
		} catch (Exception e) {
			if (DEBUG) {
				Log.d("Utils", "getSerialNumber failed: ", e);
			}
			serial = null;
		}
		return serial;
	}

	static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException se) {
			if (DEBUG) {
				Log.d("Utils", "No permission to get telephony device id", se);
			}
		}
		return deviceId;
	}

	/**
	 * A null context throws; this one specific ID value is reported as null.
	 */
	static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if ("9774d56d682e549c".equalsIgnoreCase(androidId)) {
			androidId = null;
		}
		return androidId;
	}

	// Returns the SHA-1 of the Android ID, cached in the shared prefs
	static String getOdin(Context context) {
		String value = null;
		if (context != null) {
			SharedPreferences prefsStorage = context.getSharedPreferences(
					DeviceUtils.class.getName(), Context.MODE_PRIVATE);
			value = prefsStorage.getString("odinPrefsString",
					null);
			if (value == null) {
				value = DeviceUtils.sha1Hex(getAndroidId(context));
				SharedPreferences.Editor editor = prefsStorage.edit();
				editor.putString("odinPrefsString", value);
				editor.commit();
			}
		}
		return value;
	}

	/**
	 * Reads the Wi-Fi MAC once and caches it without colons in upper case; null or empty results
	 * are not cached.
	 */
	static String getMacAddress(Context context) {
		String value = null;
		if (context != null) {
			SharedPreferences prefsStorage = context.getSharedPreferences(
					DeviceUtils.class.getName(), Context.MODE_PRIVATE);
			value = prefsStorage.getString("macPrefsString",
					null);
			if (value == null) {
				value = readWifiMacAddress(context);
				if ((value != null) && (value.length() > 0)) {
					if (value.indexOf(':') != -1) {
						// strip the colons and pad each part to two digits
						String[] vals = value.split(":");
						StringBuilder newVal = new StringBuilder(value.length());
						for (String s : vals) {
							if (s.length() == 0) {
								newVal.append("00");
							} else if (s.length() == 1) {
								newVal.append("0");
							}
							newVal.append(s.toUpperCase());
						}
						value = newVal.toString();
					}
					SharedPreferences.Editor editor = prefsStorage.edit();
					editor.putString("macPrefsString", value);
					editor.commit();
				}
			}
		}
		return value;
	}

	/**
	 * Any exception is logged only when debugging and yields whatever value was read so far,
	 * usually null.
	 */
	private static String readWifiMacAddress(Context context) {
		String value = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return null;
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				return null;
			}
			value = wifiInfo.getMacAddress();
			if ((value != null) && (value.length() > 0)) {
				value = value.toLowerCase();
			}
		} catch (Exception ex) {
			if (DEBUG) {
				Log.d("Utils", ex.getMessage());
			}
		}
		return value;
	}

	/**
	 * Null input gives null, which callers treat as "nothing to hash".
	 */
	private static byte[] toUtf8Bytes(String string) {
		byte[] result = null;
		try {
			if (string != null) {
				result = string.getBytes("UTF8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Escapes tabs, newlines, quotes, equals signs and backslashes with a
	 * backslash.
	 * 
	 * @param value
	 *            the value to escape, may be null
	 * @return encoded value
	 */
	static String escapeValue(String value) {
		if (value != null) {
			StringBuilder output = null;
			int valueLen = value.length();
			for (int i = 0; i < valueLen; i++) {
				char c = value.charAt(i);
				switch (c) {
				case '=':
				case '\\':
				case '\"':
					// \r, \n and \t are written as \\r, \\n and \\t
				case '\t':
				case '\r':
				case '\n':
					output = appendEscape(output, value, i, c);
					break;
				default:
					// Until the first escape, plain characters are skipped because appendEscape
					// copies the prefix.
					if (output != null) {
						output.append(c);
					}
					break;
				}
			}
			if (output != null) {
				value = output.toString();
			}
		}
		return value;
	}

	/**
	 * Creates the builder on first use and copies value[0, index) into it, so no earlier
	 * characters are lost.
	 */
	private static StringBuilder appendEscape(StringBuilder builder,
			String value, int index, char c) {
		StringBuilder output = builder;
		if (output == null) {
			// The 32 extra characters leave room for several escapes before the builder grows.
			output = new StringBuilder(value.length() + 32);
			if (index > 0) {
				output.append(value, 0, index);
			}
		}
		output.append('\\');
		switch (c) {
		case '=':
			output.append('=');
			break;
		case '\\':
			output.append('\\');
			break;
		case '\"':
			output.append('\"');
			break;
			// \r, \n and \t are written as \\r, \\n and \\t
		case '\t':
			output.append('t');
			break;
		case '\r':
			output.append('r');
			break;
		case '\n':
			output.append('n');
			break;
		}
		return output;
	}

	// This is a utility class with only static methods
	private DeviceUtils() {
	}

	/**
	 * Returns 40 lowercase hex characters, or null when data is null or SHA-1 is unavailable.
	 */
	public static String sha1Hex(String data) {
		String output = null;
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance("SHA-1");
			byte[] dataBytes = toUtf8Bytes(data);
			if (dataBytes != null) {
				digest.update(dataBytes);
				byte hash[] = digest.digest();
				if (hash != null) {
					StringBuffer hexBuffer = new StringBuffer(hash.length * 2);
					for (int i = 0; i < hash.length; i++) {
						// Each byte is split into its high and low nibble, so 0xA7 becomes "a7".
						int high = (hash[i] & 0xF0) >> 4;
						int low = (hash[i] & 0x0F);
						hexBuffer.append(HEX_DIGITS[high]);
						hexBuffer.append(HEX_DIGITS[low]);
					}
					output = hexBuffer.toString();
				}
			}
		} catch (NoSuchAlgorithmException e) {
		}

		return output;
	}

	/**
	 * Prepends the first two characters of a string to it as a "salt" and
	 * returns the SHA-1 hex of the result.
	 * 
	 * @param val
	 *            String to hash
	 * @return SHA-1 hex of the salted string, or null if the string is null or
	 *         shorter than two characters
	 */
	static String saltedSha1(String val) {
		String output = null;
		if (val != null) {
			int len = val.length();
			if (len >= 2) {
				StringBuilder builder = new StringBuilder(len + 2);
				builder.append(val.charAt(0));
				builder.append(val.charAt(1));
				builder.append(val);
				output = sha1Hex(builder.toString());
			}
		}
		return output;
	}

	/**
	 * Computes an Adler32 hash of the specified bytes.
	 * 
	 * @param bytes
	 *            The input bytes.
	 * @return a long, the Adler32 hash.
	 */
	static long adler32(byte[] bytes) {
		Adler32 checkSum = new Adler32();
		checkSum.update(bytes);
		return checkSum.getValue();
	}

	/**
	 * Indicates whether the fingerprint launch has not been recorded yet, so
	 * that it can be tracked.
	 * 
	 * @param context
	 *            the application Context
	 * @return true if the fingerprint launch has not been recorded
	 * @throws IllegalArgumentException
	 *             if the context is null
	 */
	static boolean isFingerprintTrackingRequired(Context context)
			throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException(
					"context cannot be null in Utils.fingerprintTrackingRequired()");
		}
		SharedPreferences prefsStorage = context.getSharedPreferences(
				DeviceUtils.class.getName(), Context.MODE_PRIVATE);
		boolean fingerprintlaunch = prefsStorage.getBoolean(
				"fingerprintPrefsString", false);
		return (!fingerprintlaunch);
	}

	/**
	 * Records that the fingerprint launch has been tracked.
	 * 
	 * @param context
	 *            the application Context
	 * @param fingerprintLaunch
	 *            ignored; the launch is always recorded as tracked
	 * @throws IllegalArgumentException
	 *             if the context is null
	 */
	static void markFingerprintLaunched(Context context, boolean fingerprintLaunch) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		SharedPreferences prefsStorage = context.getSharedPreferences(
				DeviceUtils.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefsStorage.edit();
		editor.putBoolean("fingerprintPrefsString", true);
		editor.commit();
	}

	/**
	 * Clears the referrer value in the shared preferences
	 * 
	 * @param context
	 *            the application Context
	 * @param referrer
	 *            ignored; the stored referrer is always cleared
	 * @throws IllegalArgumentException
	 *             if context is not given
	 */
	static void setReferrer(Context context, String referrer)
			throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException(
					"context cannot be null in Utils.setReferrer()");
		}
		SharedPreferences prefsStorage = context.getSharedPreferences(
				DeviceUtils.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefsStorage.edit();

		editor.putString("referrerPrefsString", null);
		editor.commit();
	}

	/**
	 * Retrieves the referrer value from the shared preferences. Note that the
	 * referrer value is likely to be null much of the time.
	 * 
	 * @param context
	 *            the application Context
	 * @return String representing the app referrer
	 * @throws IllegalArgumentException
	 *             if context is not given
	 */
	static String getReferrer(Context context) throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException(
					"context cannot be null in Utils.getReferrer()");
		}
		SharedPreferences prefsStorage = context.getSharedPreferences(
				DeviceUtils.class.getName(), Context.MODE_PRIVATE);
		String referrer = prefsStorage.getString("referrerPrefsString", null);
		return referrer;
	}

	/**
	 * Retrieves the OpenUDID from the phone.
	 * 
	 * @param context
	 *            the application Context
	 * @return String representing the OpenUDID, or null if it is not
	 *         initialized yet
	 */
	public static String getOpenUdid(Context context) {

		OpenUDID_manager.sync(context);
		return OpenUDID_manager.isInitialized() ? OpenUDID_manager.getOpenUDID() : null;
	}

	/**
	 * Check whether this is the first launch of the application
	 * 
	 * @param context
	 *            the application Context
	 * @return true if this is the first launch
	 * @throws IllegalArgumentException if the specified Context is null.
	 */
	static boolean isFirstLaunch(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(
					"context cannot be null in Utils.isFirstLaunch()");
		}
		SharedPreferences prefsStorage = context.getSharedPreferences(
				DeviceUtils.class.getName(), Context.MODE_PRIVATE);
		boolean firstLaunchState = prefsStorage.getBoolean("firstlaunchPrefsString", true);
		return firstLaunchState;
	}

	/**
	 * Marks the first launch as done
	 * 
	 * @param context
	 *            the application Context
	 * @param flag
	 *            ignored; the first launch is always marked as done
	 * @throws IllegalArgumentException
	 *             if context is not given
	 */
	static void setFirstLaunch(Context context, boolean flag) {
		if (context == null) {
			throw new IllegalArgumentException(
					"context cannot be null in Utils.setFirstLaunch()");
		}
		SharedPreferences prefsStorage = context.getSharedPreferences(
				DeviceUtils.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefsStorage.edit();
		editor.putBoolean("firstlaunchPrefsString", false);
		editor.commit();
	}
}
