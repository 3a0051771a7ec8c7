/*
 * Robolectric tests of the main screen's Settings screen and About dialog, both opened from the
 * options menu. Each test starts the main activity at a 30 s timeout. The next helper takes the
 * intent an activity started and builds that activity from it, so main, settings and main again
 * run as a chain of real intents. Settings store a notification flag and a theme index in
 * SharedPreferences files named after their keys. The About buttons are checked by the intents
 * they start, both with and without an app for market: links.
 */
package de.solratec.screentimeout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	private Screen_Timeout screen;

	@Before
	public void openApp() {
		Settings.System.putInt(App.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		screen = Robolectric.buildActivity(Screen_Timeout.class).setup().get();
	}

	/** The activity that the given one started, run as the phone runs it. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// This takes the intent off the shadow's queue, so a second call for the same start gets
		// null.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private SettingsActivity openSettings() {
		shadowOf(screen).clickMenuItem(R.id.menu_settings);
		// Opening settings finishes the main screen; the way back starts it again, which
		// next(settings, Screen_Timeout.class) later checks.
		assertTrue(screen.isFinishing());
		return next(screen, SettingsActivity.class);
	}

	private boolean notificationOn() {
		String name = "de.solratec.screentimeout.notification";
		// A missing key reads as true, so notifications count as on until settings save false.
		return screen.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, true);
	}

	@Test
	public void settingsShowSavedChoicesAndSaveReopensMainScreenInChosenTheme() {
		SettingsActivity settings = openSettings();
		CheckBox notification = (CheckBox) settings.findViewById(R.id.checkActive);
		Spinner theme = (Spinner) settings.findViewById(R.id.layout_spinner);
		assertTrue(notification.isChecked());
		// With nothing saved, the spinner starts at index 0, "White Theme"; index 1 is "Black
		// Theme".
		assertEquals("White Theme", theme.getSelectedItem());
		assertEquals("Black Theme", theme.getAdapter().getItem(1));
		assertEquals(Color.WHITE, ((ColorDrawable) settings.findViewById(R.id.settingslayout).getBackground()).getColor());

		notification.setChecked(false);
		theme.setSelection(1);
		// button1 saves both choices, finishes settings and starts the main screen, as the asserts
		// below show.
		settings.findViewById(R.id.button1).performClick();
		assertFalse(notificationOn());
		String themePref = "de.solratec.screentimeout.theme";
		assertEquals(1, screen.getSharedPreferences(themePref, Context.MODE_PRIVATE).getInt(themePref, 0));
		assertTrue(settings.isFinishing());

		Screen_Timeout main = next(settings, Screen_Timeout.class);
		// The new main screen reads the saved index 1: black background and white text, the
		// reverse of the default.
		assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.mainLayout).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.currentTimeout)).getCurrentTextColor());
	}

	@Test
	public void backLeavesSettingsWithoutSaving() {
		SettingsActivity settings = openSettings();
		((CheckBox) settings.findViewById(R.id.checkActive)).setChecked(false);
		// Back finishes settings and still starts the main screen, but the unchecked box is never
		// written, so the flag keeps its default of true.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		next(settings, Screen_Timeout.class);
		assertTrue(notificationOn());
	}

	private Dialog openAbout() {
		shadowOf(screen).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		return about;
	}

	private Intent tap(Dialog about, int button) {
		about.findViewById(button).performClick();
		// Starts from the dialog's buttons go through the screen, so their intents queue on the
		// screen's shadow.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void aboutButtonsOpenStorePageMailAndDeveloperPage() {
		Dialog about = openAbout();
		assertTrue(shadowOf(about).isCancelableOnTouchOutside());

		Intent rate = tap(about, R.id.imageBtnRate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=de.solratec.screentimeout"), rate.getData());

		Intent chooser = tap(about, R.id.imageBtnMail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail button wraps an ACTION_SEND intent in a chooser; the inner intent is read from
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@devmail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback - Screen Timeout", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertEquals(Uri.parse("market://developer?id=exampledev"), tap(about, R.id.imageBtnMore).getData());
		about.onBackPressed();
		assertFalse(about.isShowing());
	}

	@Test
	public void aboutFallsBackToWebPagesWithoutStoreApp() {
		// Only a browser is installed: market: links find no app.
		shadowOf(screen.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		// Only these two http pages resolve, to a made-up browser activity, so Rate and More must
		// each start exactly one of these URIs.
		for (String page : new String[] {"details?id=de.solratec.screentimeout", "developer?id=exampledev"})
			shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + page)), browser);

		Dialog about = openAbout();
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=de.solratec.screentimeout"), tap(about, R.id.imageBtnRate).getData());
		assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id=exampledev"), tap(about, R.id.imageBtnMore).getData());
	}
}
