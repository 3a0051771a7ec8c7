package de.solratec.screentimeout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * This Activity Class shows all Settings for the App. 
 * The Class extends Activity.
 * @see android.app.Activity 
 */
public class SettingsActivity extends Activity
{
	/** Boolean gives the status of NotificationBox. */
	boolean bNotificationEnabled;
	
	/** Root layout of this Activity. */
	RelativeLayout layout;
	
	/** CheckBox to enable or disable Notification. */
	CheckBox notificationBox;
	
	/** TextView to write Labels on Screen. */
	TextView lbl;
	
	/** Button to save and leave this Activity. */
	Button btn;
	
	/** Spinner which helps to select the theme for this App. */
	Spinner themeSpinner;
	
	/** Values for selecting themes. */
	String[] themes = {"White Theme", "Black Theme"};
	
	/** theme identifies which theme is currently selected. */
	int theme;
	
	/** SharedPrefrences to save Notification Bool for use it in other Classes. */
	SharedPreferences savedNotification;
	
	/** SharedPreferences to save theme value for use it in other Classes. */
	SharedPreferences savedTheme;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		layout = (RelativeLayout)findViewById(R.id.settingslayout);
		lbl = (TextView)findViewById(R.id.textView1);
		btn = (Button)findViewById(R.id.button1);
		// Get SharedPreferences by Name "de.solratec.screentimeout.notification" because it was saved on this key"
		savedNotification = getSharedPreferences("de.solratec.screentimeout.notification", Context.MODE_PRIVATE);
		// Identify if checkbox is checked.
		bNotificationEnabled = savedNotification.getBoolean("de.solratec.screentimeout.notification", true);
		// Get checkboc from Layout
		notificationBox = (CheckBox)findViewById(R.id.checkActive);
		// Set checked to notification boolean. So the checkbox presents the current status of notification.
		notificationBox.setChecked(bNotificationEnabled);
		// Get the spinner from the xml
		themeSpinner = (Spinner)findViewById(R.id.layout_spinner);
		// Get SharedPreferences by Name "de.solratec.screentimeout.theme" because it was saved on this key"
		savedTheme = getSharedPreferences("de.solratec.screentimeout.theme", Context.MODE_PRIVATE);
		// Identify the current theme
		theme = savedTheme.getInt("de.solratec.screentimeout.theme", 0);
		// Background for spinner is android.R.color.background_dark
		themeSpinner.setBackgroundColor(android.R.color.background_dark);
		// Adapter for the spinner which sets the values and layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, themes);
		// Set the Adapter to themeSpinner
		themeSpinner.setAdapter(adapter);
		// Set selection to current set theme.
		themeSpinner.setSelection(theme);
		// The listener colors the spinner's shown item, child 0, by the theme loaded at creation,
		// not by the position just picked. A newly chosen theme is only reflected after saving and
		// reopening this screen.
		themeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					// On Item selected method. Colors the selected text
					// according to the saved theme.
					public void onItemSelected(AdapterView<?> parentView,
							View childView, int position, long id) {
						// Theme ints must match the positions in themes: 0 is "White Theme" and 1
						// is "Black Theme". setSettings stores the selected position directly as
						// the theme value.
						switch (theme) {
						case 0:
							((TextView) parentView.getChildAt(0))
									.setTextColor(Color.BLACK);
							break;
						case 1:
							((TextView) parentView.getChildAt(0))
									.setTextColor(Color.WHITE);
							break;
						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						
					}
				});
		// Set the right theme to the current view.
		switch(theme)
		{
			// These colors match the ones Screen_Timeout uses for the same theme value. Values
			// other than 0 and 1 keep the layout defaults.
			case 0:
				layout.setBackgroundColor(Color.WHITE);
				notificationBox.setTextColor(Color.BLACK);
				btn.setTextColor(Color.BLACK);
				lbl.setTextColor(Color.BLACK);
				break;
			case 1:
				layout.setBackgroundColor(Color.BLACK);
				notificationBox.setTextColor(Color.WHITE);
				btn.setTextColor(Color.WHITE);
				lbl.setTextColor(Color.WHITE);
				break;
			default:
				break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event)
	{
		// Stays false when back is handled. Only other keys take the framework's result.
		boolean result = false;
		switch (key)
		{
			// Screen_Timeout finished itself before opening this screen, so back rebuilds it here
			// instead of returning to an existing instance.
			case KeyEvent.KEYCODE_BACK: // Back button was pressed so go to the main activity.
				startActivity(new Intent(this, Screen_Timeout.class));
				this.finish();
				break;
			default:
				result = super.onKeyDown(key, event);
				break;
		}
		return result;
	}
	
	/**
	 * This Method sets all Settings and saves it.
	 *
	 * @param view the view
	 */
	public void setSettings(View view)
	{
		// Get data from notificationBox
		bNotificationEnabled = notificationBox.isChecked();
		// Start editor for saving notification
		SharedPreferences.Editor editor = savedNotification.edit();
		// Save data
		editor.putBoolean("de.solratec.screentimeout.notification", bNotificationEnabled);
		// Commit
		editor.commit();
		// Get the choosen theme from themeSpinner
		int selectedTheme = themeSpinner.getSelectedItemPosition();

		// Start editor for saving theme
		SharedPreferences.Editor edittheme = savedTheme.edit();
		// Save data
		edittheme.putInt("de.solratec.screentimeout.theme", selectedTheme);
		// Commit
		edittheme.commit();
		// Finish activity
		finish();
		// Start Screen_Timeout Activity. Both commits above are synchronous, so the new main
		// activity reads the saved theme in its onResume.
		startActivity(new Intent(this, Screen_Timeout.class));
	}

}
