package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no package registry
 * serves, playing the GCM service's part as well: register(...) issues a new registration id,
 * keeps it for getRegistrationId and hands the registration intent to the app's own package,
 * where the manifest's filter on its GCMBaseIntentService takes it. A pushed message is that
 * service receiving an intent with the action INTENT_FROM_GCM_MESSAGE.
 */
public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @throws UnsupportedOperationException if the device can't run GCM.
	 */
	public static void checkDevice(Context context) {
		// Only the API level is checked here; the GCM library's checkDevice also throws when the
		// Google Services Framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * @throws IllegalStateException if the manifest doesn't declare the app's C2D_MESSAGE permission.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			// Only the permission is checked; the library also requires the manifest's GCM
			// broadcast receivers.
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/**
	 * The registration id held for this app, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Issues a new registration id and sends it to the app's service in a registration intent.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
