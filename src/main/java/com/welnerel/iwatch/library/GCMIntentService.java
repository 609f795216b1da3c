/*
 * Receives GCM registration and message events and turns messages into user notifications.
 * onRegistered keeps the registration id in the GlobalVar singleton and passes it to
 * iWatch.registerToOurServer. onMessage reads the msg, data, val and tracking extras and calls
 * generateNotification only for a non-empty msg. The tracking post inside generateNotification
 * reads that stored id, so it relies on registration having run first.
 */
package com.welnerel.iwatch.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("Registration", "Got an error!");
		Log.e("Registration", context.toString() + errorId.toString());
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		
		final String msg = intent.getExtras().getString("msg");
		String data = intent.getExtras().getString("data");
		String value = intent.getExtras().getString("val");
		String tracking = intent.getExtras().getString("tracking");
		
		Log.i("Registration", "msg: " + msg);
		Log.i("Registration", "data: " + data);
		Log.i("Registration", "val: " + value);
		
		
		// An absent or empty msg yields no notification and no tracking post.
		if(msg != null && !msg.equals("")){
			
			generateNotification(context, msg, data, value, tracking);

		}
		
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		
		Log.i("Registration", "Just registered!");
		Log.i("Registration", context.toString() + regId.toString());
		
		// Stored so that later notifications can send this id with their tracking posts.
		GlobalVar.getInstance().setRegId(regId);
		

        iWatch.registerToOurServer(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}
	
	@Override
    protected String[] getSenderIds(Context context) {
		String[] ids = {"YOUR_GCM_SENDER_ID"};
        return ids; 
    }
	

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, String data, String val, String tracking) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		
		String title = context.getString(R.string.app_name);
		

		Intent notificationIntent = new Intent(context, iWatch.class);
		
		notificationIntent.putExtra("data", data);
		notificationIntent.putExtra("val", val);
		
		//http tracking
		if(tracking != null && tracking.length() > 0){
			Map<String, String> params = new HashMap<String, String>();
			params.put("regId", GlobalVar.getInstance().getRegId());

			try {
				// The post runs before notify, and an IOException is only printed, so the
				// notification is still shown.
				ServerUtilities.post(context, "http://"+ context.getString(R.string.MY_DOMAIN) + context.getString(R.string.TRACKING_URL) + tracking, params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its data
		// and val extras with those of the newest message.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Vibrate if vibrate is enabled
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 makes each message replace the previous notification.
		notificationManager.notify(0, notification);
	}

}
