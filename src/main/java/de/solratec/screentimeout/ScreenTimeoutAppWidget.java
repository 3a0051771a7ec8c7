/*
 * Toggles the system screen-off timeout between a saved value and 432000000 ms from a single-image
 * widget. A tap sends the "screenTimeoutAppWidget" broadcast back to onReceive. It reads the
 * current timeout and then either saves it in shared preferences and writes the five-day value, or
 * restores the saved value. It then swaps the bulb image, shows or cancels notification 1 and
 * tells ScreenTimeoutBigWidget to refresh. A timeout of 86400000 ms or more counts as "on" both
 * when toggling and when redrawing; the nested service draws the widget once per onUpdate.
 */
package de.solratec.screentimeout;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

public class ScreenTimeoutAppWidget extends AppWidgetProvider {

	/**
	 * Timeout in ms read at the start of a tap and compared against 86400000 to choose between
	 * restoring and raising.
	 */
	int iOldTime = 0;
	/**
	 * Broadcast action ScreenTimeoutBigWidget sends after each plus or minus step so this widget
	 * redraws its bulb; matched case-insensitively in onReceive.
	 */
	public static final String ACTION_UPDATE = "de.solratec.ScreenTimeoutAppWidget.UPDATE_APP_WIDGET";
	/**
	 * Kept across calls of setNotification and created on first use with the context of that first
	 * call.
	 */
	static NotificationCompat.Builder mBuilder;
	static NotificationManager mNotificationManager;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		// Drawing is left to the service, which builds the views from the current setting and
		// pushes them to every instance of this provider.
		context.startService(new Intent(context, AppWidgetUpdateService.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

		// Built before the action is checked, so every broadcast, including system ones handled by
		// super, ends in the updateAppWidget call at the bottom; building also runs
		// setNotification for the current timeout.
		RemoteViews remoteViews =AppWidgetUpdateService.buildRemoteView(context);
		// Matches the action that setupViews puts on the bulb image's click intent.
		if (intent.getAction().contains("screenTimeoutAppWidget")) {
			// Widget Klick
			try {
				iOldTime = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context,
						context.getString(R.string.toast_cannotChange),
						Toast.LENGTH_SHORT).show();
			}


			SharedPreferences shared = context.getSharedPreferences(
					"de.solratec.screenTimeout.oldTime", Context.MODE_PRIVATE);
			// At or above 24 h the timeout counts as raised by this widget, so this tap restores;
			// e.g. 432000000 restores the saved value, while 30000 is saved and replaced by five
			// days.
			if (iOldTime >= 86400000) {
				// Timeout zurück setzen
				int iSavedTime = shared.getInt("de.solratec.screenTimeout.oldTime", 0);
				// 0 is the preference default and means nothing was saved yet, so the timeout is
				// left unchanged and an error toast is shown.
				if (iSavedTime != 0) {
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, iSavedTime);
					remoteViews.setImageViewResource(R.id.image,R.drawable.light_bulb_off);
					Toast.makeText(context,
							context.getString(R.string.toast_timeoutrestored),
							Toast.LENGTH_SHORT).show();
					setNotification(context, false);

					// Lets the plus/minus widget redraw its text for the new timeout.
					context.sendBroadcast(new Intent(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET).putExtra(
							ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET, "Update"));
				} else {
					Toast.makeText(context,
							context.getString(R.string.toast_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				// Alten Timeout speichern
				SharedPreferences.Editor edit = shared.edit();
				// Stored under the same key the restore branch reads; commit writes synchronously,
				// so the value is present before the next tap.
				edit.putInt("de.solratec.screenTimeout.oldTime", iOldTime);
				edit.commit();

				// Screen Timeout auf Maximalwert setzen
				Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 432000000);  // 432000000 = 5 Tage
				remoteViews.setImageViewResource(R.id.image,R.drawable.light_bulb_on);
				Toast.makeText(context,context.getString(R.string.toast_timeoutDisabled),Toast.LENGTH_SHORT).show();
				setNotification(context, true);
				context.sendBroadcast(new Intent(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET).putExtra(
						ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET, "Update"));
			}

		} else if (intent.getAction().equalsIgnoreCase(ScreenTimeoutAppWidget.ACTION_UPDATE)) {

			try {
				// Redraw request from the big widget: only the image and the notification follow
				// the new value, and nothing is written.
				if (Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT) >= 86400000) {
					remoteViews.setImageViewResource(R.id.image,R.drawable.light_bulb_on);
					setNotification(context, true);
				}else {
					remoteViews.setImageViewResource(R.id.image,R.drawable.light_bulb_off);
					setNotification(context, false);
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context,
						context.getString(R.string.toast_cannotChange),
						Toast.LENGTH_SHORT).show();
			}
		}


		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Pushes the views to all instances of this provider at once rather than to specific
		// widget ids.
		appWidgetManager.updateAppWidget(new ComponentName(context,ScreenTimeoutAppWidget.class), remoteViews);
	}

	/**
	 * Shows notification id 1 when lightOn is true and the notification preference (default true)
	 * is set, and cancels id 1 in every other case. ScreenTimeoutBigWidget uses the same id and
	 * preference, so either widget can replace or cancel the other's notification.
	 */
	public static void setNotification(Context context, boolean lightOn) {
		
		
		SharedPreferences shared = context.getSharedPreferences("de.solratec.screentimeout.notification", Context.MODE_PRIVATE);
		boolean bNotificationEnabled = shared.getBoolean("de.solratec.screentimeout.notification", true);
		// *****NOTIFICATION**************
		
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (bNotificationEnabled) {
			try {
				if (mBuilder == null)
					mBuilder = new NotificationCompat.Builder(context);

				mBuilder.setSmallIcon(R.drawable.light_bulb_on);
				mBuilder.setContentTitle("Screen Timeout");
				mBuilder.setContentText(context.getString(R.string.timeoutdisabled));
				mBuilder.setAutoCancel(true);

				Intent intent = new Intent(context, Screen_Timeout.class);
				// Tapping the notification opens Screen_Timeout.
				PendingIntent contentIntent = PendingIntent.getActivity(context,0, intent, 0);
				mBuilder.setContentIntent(contentIntent);

				mBuilder.build();

				if (lightOn) {
					if (mNotificationManager != null)
						mNotificationManager.notify(1, mBuilder.build());
				} else {

					if (mNotificationManager != null) {
						mNotificationManager.cancel(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(1);
			}
		}
		
	}

	/**
	 * One-shot service: onStart builds the views, pushes them and stops. Binding is not supported.
	 */
	public static class AppWidgetUpdateService extends Service {

		@Override
		public void onStart(Intent intent, int startId) {
			pushUpdate(buildRemoteView(this));
			stopSelf();
		}

		public static RemoteViews buildRemoteView(Context context) {
			RemoteViews updateView = new RemoteViews("de.solratec.screentimeout",R.layout.appwidgetlayout);
			setupViews(context, updateView);
			return updateView;
		}
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
	
			int oldOrientation = getResources().getConfiguration().orientation;
			// Rebuilds only when the orientation in the new configuration differs from the one in
			// the current resources.
			if (newConfig.orientation != oldOrientation) {
				pushUpdate(buildRemoteView(this));
			}
		}

		private void pushUpdate(RemoteViews remoteViews) {
			ComponentName myWidget = new ComponentName(this,ScreenTimeoutAppWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(myWidget, remoteViews);
		}
		private static void setupViews(Context context, RemoteViews updateView) {


			Intent intent = new Intent(context, ScreenTimeoutAppWidget.class);
			intent.setAction("screenTimeoutAppWidget");
			// All instances share this one pending intent, so a tap on any of them toggles the
			// same global setting.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,intent, 0);
			updateView.setOnClickPendingIntent(R.id.image, pendingIntent);

			try {
				if (Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT) >= 86400000) {
					updateView.setImageViewResource(R.id.image, R.drawable.light_bulb_on);
					setNotification(context, true);
				} else {
					updateView.setImageViewResource(R.id.image, R.drawable.light_bulb_off);
					setNotification(context, false);
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context,context.getString(R.string.toast_cannotChange),Toast.LENGTH_SHORT).show();
			}

		}
		

		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
