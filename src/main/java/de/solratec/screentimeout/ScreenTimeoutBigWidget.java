/*
 * Steps the system screen-off timeout up or down by 5000 ms from a widget with plus and minus
 * buttons, and shows the result as text. Taps come back to onReceive as plus or minus broadcasts.
 * It reads the setting, computes and writes the new value, and formats it into the views built by
 * MyUpdateService. It then updates notification 1 through notification() and broadcasts
 * ScreenTimeoutAppWidget.ACTION_UPDATE so the bulb widget follows. onUpdate and the
 * UPDATE_BIG_WIDGET broadcast instead start MyUpdateService, which formats the stored value the
 * same way in setupViews and pushes it once. Plus on a value above 24 h restarts at 5 s, and a
 * minus step that would leave 1 s or less jumps to five days.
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

/**
 * Plus/minus widget: steps the screen-off timeout by 5000 ms and shows it as text. Values from
 * 86400000 ms (24 h) up display as "Disabled".
 */
public class ScreenTimeoutBigWidget extends AppWidgetProvider {

	/**
	 * Sent by ScreenTimeoutAppWidget after a toggle; onReceive answers it by starting
	 * MyUpdateService to redraw the text.
	 */
	public static final String UPDATE_BIG_WIDGET = "de.solratec.ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET";


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		// Drawing happens in MyUpdateService, so periodic updates and UPDATE_BIG_WIDGET share one
		// code path.
		context.startService(new Intent(context, MyUpdateService.class));

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

		// Built first from the current setting, so when no branch overwrites InfotextView the
		// widget still shows the stored value.
		RemoteViews remoteViews = MyUpdateService.buildRemoteView(context);
		// Stays 0 when the setting cannot be read.
		int iTime = 0;

		if (intent.getAction().contains("de.solratec.screentimeout.plusintent")) { // Plus
			
			try {
				iTime = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			// A 0 from a failed read skips the write entirely, but the ACTION_UPDATE broadcast
			// below still goes out.
			if (iTime > 0) {
				// Values up to and including 24 h are stepped; e.g. 86395000 + 5000 = 86400000
				// falls into the "Disabled" display, and 86400000 itself becomes 86405000.
				if (iTime <= 86400000) {

					iTime += 5000;
					// putInt returns false when the system refuses the write; the toast then takes
					// the place of the text update, and the old text stays.
					if (!Settings.System.putInt(context.getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, iTime)) {
						// Toast ausgeben, dass nicht geändert werden konnte
						Toast.makeText(context.getApplicationContext(),
								context.getString(R.string.toast_cannotChange),
								Toast.LENGTH_SHORT).show();
					} else {

						// Integer division drops the millisecond remainder, so 61500 ms shows as
						// "1 m 1 s".
						int iTimeSek = iTime / 1000;

						int s = 0, m = 0, h = 0;

						// Display ranges: below 60 s shows "N s". From 60 s to under 1 h shows
						// minutes, with seconds omitted when zero. From 1 h to under 24 h always
						// shows h, m and s. From 24 h on shows "Disabled".
						if (iTimeSek < 60) {
							remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(iTime / 1000) + " s");
							notification(context, false);

						} else if (iTimeSek >= 60 && iTime < 3600000) {

							// Splits seconds into parts; e.g. 125 s gives h 0, then m 2 and s 5,
							// shown as "2 m 5 s".
							s = iTimeSek;
							h = s / 3600;
							s %= 3600;
							m = s / 60;
							s %= 60;
							if (m > 0) {
								if (s > 0) {
									remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m " + String.valueOf(s) + " s");
								} else {
									remoteViews.setTextViewText(R.id.InfotextView, String.valueOf(m) + " m");
								}
							} else {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(s) + " s");
							}
							notification(context, false);

						} else if (iTime >= 3600000 && iTime < 86400000) {

							// e.g. 5400000 ms gives 5400 s, h 1, then m 30 and s 0, shown as "1 h
							// 30 m 0 s"; unlike the minute range, zero parts are kept here.
							s = iTimeSek;
							h = s / 3600;
							s %= 3600;
							m = s / 60;
							s %= 60;

							if (h > 0) {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(h) + " h " + String.valueOf(m) + " m " + String.valueOf(s) + " s");
							} else if (m > 0) {
								if (s > 0) {
									remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m " + String.valueOf(s) + " s");
								} else {
									remoteViews.setTextViewText(R.id.InfotextView, String.valueOf(m) + " m");
								}
							} else {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(s) + " s");
							}
							notification(context, false);

						} else { // 24H und größer
							// Only this range shows notification 1; every shorter range cancels
							// it.
							notification(context, true);
							remoteViews.setTextViewText(R.id.InfotextView, "Disabled");
						}
					}
				} else {

					// Above 24 h, for instance the 432000000 written by the bulb widget or by
					// minus, one plus wraps round to 5 s.
					iTime = 5000;

					if (!Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, iTime)) {
						// Toast ausgeben, dass nicht geändert werden konnte
						Toast.makeText(context.getApplicationContext(),
								context.getString(R.string.toast_cannotChange),
								Toast.LENGTH_SHORT).show();
					} else {

						remoteViews.setTextViewText(R.id.InfotextView, String.valueOf(5) + " s");
						notification(context, false);

					}
				}
			}

			// Sent after every plus tap, whether or not a value was written, so the bulb widget
			// re-reads the setting.
			context.sendBroadcast(new Intent(ScreenTimeoutAppWidget.ACTION_UPDATE).putExtra(
					ScreenTimeoutAppWidget.ACTION_UPDATE, "Update"));

		} else if (intent.getAction().contains("de.solratec.screentimeout.minusintent")) {
			// Widget Klick


			try {
				// On a failed read iTime stays 0, so the step below gives -5000 and the wrap
				// branch sets five days.
				iTime = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			// e.g. 6000 becomes 1000, which is not above 1000, so the wrap branch runs; 10000
			// becomes 5000, which is written and shown as "5 s".
			iTime -= 5000;

			if (iTime > 1000) {

				if (!Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, iTime)) {
					// Toast ausgeben, dass nicht geändert werden konnte
					Toast.makeText(context.getApplicationContext(),
							context.getString(R.string.toast_cannotChange),
							Toast.LENGTH_SHORT).show();
				} else {

					// Formatting matches the plus branch; e.g. one minus from 86400000 gives
					// 86395000, shown as "23 h 59 m 55 s".
					int iTimeSek = iTime / 1000;

					int s = 0, m = 0, h = 0;

					if (iTimeSek < 60) {

						remoteViews.setTextViewText(R.id.InfotextView, String.valueOf(iTime / 1000) + " s");
						notification(context, false);

					} else if (iTimeSek >= 60 && iTime < 3600000) {

						s = iTimeSek;
						h = s / 3600;
						s %= 3600;
						m = s / 60;
						s %= 60;

						if (m > 0) {
							if (s > 0) {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m " + String.valueOf(s) + " s");
							} else {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m");
							}
						} else {
							remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(s) + " s");
						}
						notification(context, false);

					} else if (iTime >= 3600000 && iTime < 86400000) {

						s = iTimeSek;
						h = s / 3600;
						s %= 3600;
						m = s / 60;
						s %= 60;

						if (h > 0) {
							remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(h) + " h " + String.valueOf(m) + " m " + String.valueOf(s) + " s");
						} else if (m > 0) {
							if (s > 0) {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m " + String.valueOf(s) + " s");
							} else {
								remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m");
							}
						} else {
							remoteViews.setTextViewText(R.id.InfotextView,String.valueOf(s) + " s");
						}
						notification(context, false);

					} else { // 24H und größer
						// Values still at or above 24 h after the step, such as 431995000 from the
						// five-day value, keep showing "Disabled".
						notification(context, true);
						remoteViews.setTextViewText(R.id.InfotextView, "Disabled");
					}

				}
			} else {

				// Wraps from the bottom to five days, the same value the bulb widget writes, so
				// both widgets then treat the timeout as disabled.
				iTime = 432000000; // 432000000 =  5 Tage

				if (!Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, iTime)) {
					// Toast ausgeben, dass nicht geändert werden konnte
					Toast.makeText(context.getApplicationContext(),
							context.getString(R.string.toast_cannotChange),Toast.LENGTH_SHORT).show();
				} else {
					remoteViews.setTextViewText(R.id.InfotextView, "Disabled");
					notification(context, true);
				}
			}

			// Same redraw request for the bulb widget as after a plus tap.
			context.sendBroadcast(new Intent(ScreenTimeoutAppWidget.ACTION_UPDATE).putExtra(ScreenTimeoutAppWidget.ACTION_UPDATE, "Update"));

		} else if (intent.getAction().equalsIgnoreCase(UPDATE_BIG_WIDGET)) {

			// The views built at the top are also pushed at the end of onReceive, so the widget is
			// drawn from the current setting both here and by the service.
			context.startService(new Intent(context, MyUpdateService.class));

		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Replaces the views of every instance of this provider.
		appWidgetManager.updateAppWidget(new ComponentName(context,ScreenTimeoutBigWidget.class), remoteViews);
	}

	/**
	 * Creates a new builder on each call, then shows notification id 1 only when bOn is true and
	 * the notification preference (default true) is set, and cancels id 1 otherwise. It shares id
	 * 1 and the preference with ScreenTimeoutAppWidget.setNotification, so both widgets drive one
	 * notification.
	 */
	public static void notification(Context context, boolean bOn) {
		
		SharedPreferences shared = context.getSharedPreferences("de.solratec.screentimeout.notification", Context.MODE_PRIVATE);
		boolean bNotificationEnabled = shared.getBoolean("de.solratec.screentimeout.notification", true);
		NotificationCompat.Builder mBuilder = null;
		
		// *****NOTIFICATION**************
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.light_bulb_on);
			mBuilder.setContentTitle("Screen Timeout");
			mBuilder.setContentText(context.getString(R.string.timeoutdisabled));
			mBuilder.setAutoCancel(true);
			Intent intent = new Intent(context, Screen_Timeout.class);
			// Tapping the notification opens Screen_Timeout.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, 0);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.build();
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (bNotificationEnabled) {
			if (bOn) {
				if (mNotificationManager != null)
					mNotificationManager.notify(1, mBuilder.build());
			} else {
				if (mNotificationManager != null)
					mNotificationManager.cancel(1);
			}
		} else {
			if (mNotificationManager != null)
				mNotificationManager.cancel(1);
		}
	}
	/**
	 * Same one-shot pattern as the bulb widget's service: onStart builds the views, pushes them
	 * and stops. Binding is not supported.
	 */
	public static class MyUpdateService extends Service {

		@Override
		public void onStart(Intent intent, int startId) {

			pushUpdate(buildRemoteView(this));
			stopSelf();
		}

		public static RemoteViews buildRemoteView(Context context) {

			RemoteViews updateView = new RemoteViews("de.solratec.screentimeout",R.layout.bigwidgetlayout);
			setupViews(context, updateView);
			return updateView;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {

			// Rebuild the widget when the orientation changes
			int oldOrientation = getResources().getConfiguration().orientation;
			if (newConfig.orientation != oldOrientation) {
				pushUpdate(buildRemoteView(this));
			}
		}

		private void pushUpdate(RemoteViews remoteViews) {

			ComponentName myWidget = new ComponentName(this,ScreenTimeoutBigWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(myWidget, remoteViews);

		}
		
		@Override
		public IBinder onBind(Intent intent) 
		{
			return null;
		}

		
		/**
		 * Wires the three click targets and writes the current timeout as text without changing
		 * the setting.
		 */
		@SuppressWarnings("deprecation")
		private static void setupViews(Context context, RemoteViews updateView) {
			Intent appIntent = new Intent(context, Screen_Timeout.class);
			Intent plusIntent = new Intent(context, ScreenTimeoutBigWidget.class);
			plusIntent.setAction("de.solratec.screentimeout.plusintent");
			Intent minusIntent = new Intent(context, ScreenTimeoutBigWidget.class);
			minusIntent.setAction("de.solratec.screentimeout.minusintent");

			PendingIntent appPendingIntent = PendingIntent.getActivity(context,
					0, appIntent, 0);
			// Plus and minus use different actions, so their pending intents stay separate even
			// though both use request code 0.
			PendingIntent plusPendingIntent = PendingIntent.getBroadcast(context, 0,plusIntent, 0);
			PendingIntent minusPendingIntent = PendingIntent.getBroadcast(
					context, 0, minusIntent, 0);

			updateView.setOnClickPendingIntent(R.id.imageAppView, appPendingIntent);
			updateView.setOnClickPendingIntent(R.id.buttonPlus, plusPendingIntent);
			updateView.setOnClickPendingIntent(R.id.buttonMinus, minusPendingIntent);
			
			
			int iTime = 0;
			int s = 0, m = 0, h = 0;
			try {
				iTime = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT);
							
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			// 0 means the read failed; the text then keeps the layout's own default and the
			// notification is left as it was.
			if (iTime != 0) {
				int iTimeSek = iTime / 1000;
				if (iTimeSek < 60) {
					updateView.setTextViewText(R.id.InfotextView, String.valueOf(iTime / 1000) + " s");
					notification(context, false);
				} else if (iTimeSek >= 60 && iTime < 3600000) {

					s = iTimeSek;
					h = s / 3600;
					s %= 3600;
					m = s / 60;
					s %= 60;
					if (m > 0) {
						if (s > 0) {
							updateView.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m " + String.valueOf(s) + " s");
						} else {
							updateView.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m");
						}
					} else {
						updateView.setTextViewText(R.id.InfotextView,String.valueOf(s) + " s");
					}
					notification(context, false);

				} else if (iTime >= 3600000 && iTime < 86400000) {
					s = iTimeSek;
					h = s / 3600;
					s %= 3600;
					m = s / 60;
					s %= 60;

					if (h > 0) {
						updateView.setTextViewText(R.id.InfotextView,String.valueOf(h) + " h " + String.valueOf(m) + " m " + String.valueOf(s) + " s");
					} else if (m > 0) {
						if (s > 0) {
							updateView.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m " + String.valueOf(s) + " s");
						} else {
							updateView.setTextViewText(R.id.InfotextView,String.valueOf(m) + " m");
						}
					} else {
						updateView.setTextViewText(R.id.InfotextView,String.valueOf(s) + " s");
					}
					notification(context, false);

				} else { // 24H und größer
					// Covers everything from 86400000 ms up, including the five-day value.
					updateView.setTextViewText(R.id.InfotextView, "Disabled");
					notification(context, true);
				}

			}
		}

	}

}
