/*
 * Launches the app without a device and prints its main screen to standard output: the current
 * timeout line, then one line per list row, marked [x] when that row's box is checked. The
 * activity class is taken from the package's launch intent, so whatever activity the manifest
 * names as launcher is started. The 30000 ms timeout is written before the launch, so the screen
 * opens on a known value.
 */
package de.solratec.screentimeout;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric plays the phone. It puts a screen-off timeout as a phone has
 * one, starts the launcher activity that the manifest names, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application phone = RuntimeEnvironment.getApplication();
		Settings.System.putInt(phone.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		// The unchecked cast is why the method suppresses warnings; Class.forName throws if the
		// named class cannot be loaded.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println(((TextView) screen.findViewById(R.id.currentTimeout)).getText());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView gives a freshly bound row for each index.
			View row = list.getAdapter().getView(i, null, list);
			boolean checked = ((CheckBox) row.findViewById(R.id.listViewItemCheck)).isChecked();
			System.out.println((checked ? "[x] " : "[ ] ") + ((TextView) row.findViewById(R.id.listviewitemLabel)).getText());
		}
	}
}
