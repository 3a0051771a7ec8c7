/*
 * Robolectric tests of the two home-screen widgets: the toggle (ScreenTimeoutAppWidget) and the
 * plus/minus one (ScreenTimeoutBigWidget). The HomeScreen shadow is installed so that updates sent
 * to a whole provider reach each placed widget. A widget is placed with the shadow's createWidget
 * and tapped through the views that the shadow keeps. After each step, runPhone drains the main
 * looper and runs every service started, because a tap may lead to further work. The asserts read
 * the system timeout, the bulb drawable's resource id, the widget text, the latest toast and
 * notification 1.
 */
package de.solratec.screentimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetsTest {

	private Application phone;
	private ShadowAppWidgetManager home;

	@Before
	public void setUp() {
		phone = RuntimeEnvironment.getApplication();
		home = shadowOf(AppWidgetManager.getInstance(phone));
		setTimeout(30000);
	}

	private void setTimeout(int ms) {
		Settings.System.putInt(phone.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
	}

	private int timeout() throws Exception {
		return Settings.System.getInt(phone.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
	}

	/** Delivers what is pending and runs each service that was started, as Android does. */
	@SuppressWarnings("unchecked")
	private void runPhone() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Loops because running one service can start another; each service is built from its own
		// intent and given startCommand with flags 0 and start id 1, then the looper is drained
		// again for whatever it posted.
		while ((started = shadowOf(phone).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			Robolectric.buildService(service, started).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) throws Exception {
		// Placing the widget lets its provider draw it, which may post or start work, so runPhone
		// runs before any view is read.
		int id = home.createWidget(provider, layout);
		runPhone();
		return id;
	}

	private void tap(int widget, int view) throws Exception {
		home.getViewFor(widget).findViewById(view).performClick();
		runPhone();
	}

	private int bulb(int widget) {
		// getCreatedFromResId gives the drawable's resource id, so the bulb is compared by
		// resource and not by pixels.
		return shadowOf(((ImageView) home.getViewFor(widget).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	private String text(int widget) {
		return ((TextView) home.getViewFor(widget).findViewById(R.id.InfotextView)).getText().toString();
	}

	private Notification notification() {
		// Only id 1 is read; null means nothing is posted under it.
		return shadowOf((NotificationManager) phone.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void toggleDisablesTimeoutAndRestoresIt() throws Exception {
		int toggle = place(ScreenTimeoutAppWidget.class, R.layout.appwidgetlayout);
		assertEquals(R.drawable.light_bulb_off, bulb(toggle));

		tap(toggle, R.id.image);
		// The first tap disables the timeout (432000000) and keeps the old 30000, which the second
		// tap writes back.
		assertEquals(432000000, timeout());
		assertEquals(R.drawable.light_bulb_on, bulb(toggle));
		assertEquals("Screen timeout disabled", ShadowToast.getTextOfLatestToast());
		Notification posted = notification();
		assertEquals("Screen Timeout", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The screen timeout is disabled", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's tap opens the main screen.
		assertEquals(Screen_Timeout.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		tap(toggle, R.id.image);
		assertEquals(30000, timeout());
		assertEquals(R.drawable.light_bulb_off, bulb(toggle));
		assertEquals("Screen timeout restored", ShadowToast.getTextOfLatestToast());
		assertNull(notification());
	}

	@Test
	public void toggleWithNothingSavedChangesNothing() throws Exception {
		// At 86400000 the bulb already shows on, but no toggle has saved an earlier value, so the
		// tap changes neither the timeout nor the bulb.
		setTimeout(86400000);
		int toggle = place(ScreenTimeoutAppWidget.class, R.layout.appwidgetlayout);
		assertEquals(R.drawable.light_bulb_on, bulb(toggle));
		tap(toggle, R.id.image);
		assertEquals("No saved screen timeout to restore", ShadowToast.getTextOfLatestToast());
		assertEquals(86400000, timeout());
		assertEquals(R.drawable.light_bulb_on, bulb(toggle));
	}

	@Test
	public void notificationTurnedOffInSettingsIsNeverPosted() throws Exception {
		// commit writes synchronously, so the widgets read false on their next run.
		phone.getSharedPreferences("de.solratec.screentimeout.notification", Context.MODE_PRIVATE).edit()
				.putBoolean("de.solratec.screentimeout.notification", false).commit();
		int toggle = place(ScreenTimeoutAppWidget.class, R.layout.appwidgetlayout);
		int plusMinus = place(ScreenTimeoutBigWidget.class, R.layout.bigwidgetlayout);
		tap(toggle, R.id.image);
		tap(plusMinus, R.id.buttonMinus);
		// The toggle gives 432000000 and minus takes 5000 off it: 431995000. Even so, no
		// notification appears.
		assertEquals(431995000, timeout());
		assertNull(notification());
	}

	@Test
	public void plusMinusWidgetShowsTimeoutAsText() throws Exception {
		int plusMinus = place(ScreenTimeoutBigWidget.class, R.layout.bigwidgetlayout);
		assertEquals("30 s", text(plusMinus));
		// 65000 is 1 m 5 s; 3725000 is 3600000 + 120000 + 5000, so 1 h 2 m 5 s. Zero parts are
		// left out, and 86400001 reads as Disabled.
		int[] ms = {65000, 3725000, 86400001};
		String[] shown = {"1 m 5 s", "1 h 2 m 5 s", "Disabled"};
		for (int i = 0; i < ms.length; i++) {
			setTimeout(ms[i]);
			// After each change this broadcast asks the plus/minus widget to redraw from the
			// system value.
			phone.sendBroadcast(new Intent(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET));
			runPhone();
			assertEquals(shown[i], text(plusMinus));
		}
	}

	@Test
	public void plusAndMinusStepFiveSecondsAndWrap() throws Exception {
		int toggle = place(ScreenTimeoutAppWidget.class, R.layout.appwidgetlayout);
		int plusMinus = place(ScreenTimeoutBigWidget.class, R.layout.bigwidgetlayout);
		// Each tap moves the timeout by 5000 ms: 30000 goes to 35000, then back to 30000.
		tap(plusMinus, R.id.buttonPlus);
		assertEquals(35000, timeout());
		assertEquals("35 s", text(plusMinus));
		tap(plusMinus, R.id.buttonMinus);
		assertEquals(30000, timeout());
		assertEquals("30 s", text(plusMinus));

		setTimeout(6000);
		tap(plusMinus, R.id.buttonMinus);
		// At 6000, minus would give 1000; instead it wraps to the disabled value 432000000.
		assertEquals(432000000, timeout());
		assertEquals("Disabled", text(plusMinus));
		// The toggle widget was told to redraw, and the notification follows.
		assertEquals(R.drawable.light_bulb_on, bulb(toggle));
		assertEquals("Screen Timeout", notification().extras.getString(Notification.EXTRA_TITLE));

		tap(plusMinus, R.id.buttonPlus);
		// Plus on the disabled value wraps back to 5000, and the toggle's bulb and the
		// notification follow.
		assertEquals(5000, timeout());
		assertEquals("5 s", text(plusMinus));
		assertEquals(R.drawable.light_bulb_off, bulb(toggle));
		assertNull(notification());
	}

	@Test
	public void plusMinusAppImageOpensMainScreen() throws Exception {
		int plusMinus = place(ScreenTimeoutBigWidget.class, R.layout.bigwidgetlayout);
		tap(plusMinus, R.id.imageAppView);
		// The app image opens the main screen through an activity start on the application.
		assertEquals(Screen_Timeout.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickingTimeoutOnMainScreenRefreshesBothWidgets() throws Exception {
		int toggle = place(ScreenTimeoutAppWidget.class, R.layout.appwidgetlayout);
		int plusMinus = place(ScreenTimeoutBigWidget.class, R.layout.bigwidgetlayout);
		Screen_Timeout screen = Robolectric.buildActivity(Screen_Timeout.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View disabledRow = list.getAdapter().getView(0, null, list);
		// Row 0 is "Disabled"; runPhone then delivers the resulting updates to both placed
		// widgets.
		disabledRow.findViewById(R.id.listviewitemLabel).performClick();
		runPhone();
		assertEquals(R.drawable.light_bulb_on, bulb(toggle));
		assertEquals("Disabled", text(plusMinus));
	}
}
