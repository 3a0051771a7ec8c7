package de.solratec.screentimeout;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * <h1>Entry Activity for Screen Timeout App</h1>
 * With this Activity, the user can set all Timeouts.
 * The Class extends Activity.
 * @see Activity
 */
public class Screen_Timeout extends Activity
{

	/** The off timeout. */
	public static int TIMEOUT_OFF = 432000;
	
	/** TextView showing the current timeout. */
	TextView timeOutput;
	
	/** ListView with all Values in it. */
	ListView listView;
	
	/** AdView is needed for GoogleAd. */
	AdView adView = null;
	
	/** AdRequest is needed for GoogleAd. */
	AdRequest adRequest = null;


	/** SharedPreferences savedTheme is needed to check, which theme the user has selected. */
	SharedPreferences savedTheme;
	
	/** theme is the theme integer. */
	int theme;

	/**
	 * This comes if the Activity starts.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen__timeout);
		// savedTheme is needed to check, which theme the user has selected.
		savedTheme = getSharedPreferences("de.solratec.screentimeout.theme", Context.MODE_PRIVATE);
		
		// Initialize adView and adRequest
		adView = (AdView) this.findViewById(R.id.adView);
		// The request is built once and reused by every loadAd call in onResume.
		adRequest = new AdRequest.Builder().build();
		
		// Initialize listView
		listView = (ListView)findViewById(R.id.listView);
		
		// Initialize TextView
		timeOutput = (TextView)findViewById(R.id.currentTimeout);
		// If the setting is missing, the label keeps its text from the layout and the widgets are
		// not refreshed here. The next onResume reads the setting again.
		try
		{
			// Get current Timeout Value from Systemsettings.
			int iTime = android.provider.Settings.System.getInt( getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			// SCREEN_OFF_TIMEOUT is stored in milliseconds, so integer division gives whole
			// seconds: 30000 becomes 30, and 1500 becomes 1.
			int iTimeSek = iTime / 1000;
			
			// Format and show current Timeout Value
			timeOutput.setText("Timeout: "+ TimeoutObject.getShowTime(iTimeSek));
			// Update all Widgets
			updateAllWidgets();
		}
		catch (Settings.SettingNotFoundException  e)
		{
			// The failure is only logged. Creation continues, and onResume retries the same read.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method comes when the Activity is not anymore the forgrounapplication.
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		// Widgets are refreshed on leaving the screen, so they show the latest timeout after a
		// change made in the list.
		super.onPause();
		// Update All Widgets
		updateAllWidgets();
	}
	

	/**
	 * This Method comes, if the Activity is displayed.
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Load AdRequest to adView
		adView.loadAd(adRequest);

		// Set the right theme to the screen.
		theme = savedTheme.getInt("de.solratec.screentimeout.theme", 0);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
		// Only 0 (white) and 1 (black) are known theme values. Any other stored value leaves the
		// colors from the XML layout untouched.
		switch(theme)
		{
			case 0:
				layout.setBackgroundColor(Color.WHITE);
				timeOutput.setBackgroundColor(Color.WHITE);
				timeOutput.setTextColor(Color.BLACK);
				listView.setBackgroundColor(Color.WHITE);
				break;
			case 1:
				layout.setBackgroundColor(Color.BLACK);
				timeOutput.setBackgroundColor(Color.BLACK);
				timeOutput.setTextColor(Color.WHITE);
				listView.setBackgroundColor(Color.BLACK);
				break;
			default:
				break;
		}
		
		// Create Database handler
		TimeoutsDataSource dataSource = new TimeoutsDataSource(getApplicationContext());
		
		// Open Database
		dataSource.open();
		
		// Read all Database entries
		List<TimeoutObject> values = dataSource.getAllTimeouts();
		
		// Close Database
		dataSource.close();
		
		// Set Apaterer to displayed ListView
		listView.setAdapter(new TimeoutListAdapter(this, values, timeOutput, theme));
		
		// The system timeout is read again on every resume because it may have changed while this
		// screen was hidden. The label and widgets then show the current value.
		try
		{
			// Get current Timeout Value from Systemsettings.
			int iTime = android.provider.Settings.System.getInt( getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			int iTimeSek = iTime / 1000;
			
			// Format and show current Timeout Value
			timeOutput.setText("Timeout: "+ TimeoutObject.getShowTime(iTimeSek));
			
			// Update all Widgets
			updateAllWidgets();
		}
		catch (Settings.SettingNotFoundException  e)
		{
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		// update All Widgets
		updateAllWidgets();
	}
		
	/**
	 * Method to create the Mainmenu
	 * 
	 * @param menu the menu
	 * @return true
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_screen__timeout, menu);
		return true;
	}
	
	/**
	 * This method implements the actions for the menu items
	 *
	 * @param item the item
	 * @return true, if successful
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bResult = true;
		// Items handled here return true. Any other item, such as the home button, takes the
		// framework's result.
		switch(item.getItemId())
		{			
			case R.id.menu_settings: //The user clicks the settings button so we can show settings.
				openSettings();
				break;
			case R.id.menu_about: //The user clicks the about button so we show an about dialog.
				openAboutDialog();
				break;
			default: 
				bResult = super.onOptionsItemSelected(item);
				break;
		}
		return bResult;
	}	
	
	/**
	 * Method which open the settings.
	 */
	public void openSettings()
	{
		// This activity finishes before Settings opens. Both the back key and the save button in
		// SettingsActivity start a fresh Screen_Timeout, so only one copy of this screen is kept.
		this.finish();
		// Starts the settings activity
		startActivity(new Intent(this, SettingsActivity.class));
	}
	
	/**
	 * This method opens the window who shows info about the App
	 */
	public void openAboutDialog()
	{
		
		//First we create a new dialog
		//The about dialog only needs to inflate the aboutlayout.xml.
		LayoutInflater adbLayoutInflator = LayoutInflater.from(App.getContext());
        final View aboutView = adbLayoutInflator.inflate(R.layout.aboutlayout, null);
        
        // get the image buttons from inflated view
        ImageButton btnRate = (ImageButton)aboutView.findViewById(R.id.imageBtnRate);
        ImageButton btnMail = (ImageButton)aboutView.findViewById(R.id.imageBtnMail);
        ImageButton btnMore = (ImageButton)aboutView.findViewById(R.id.imageBtnMore);
        
        // set the onclick listener for button
        btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Try to start the play store
				final String appName = "de.solratec.screentimeout";
		        try
		        {
		            // With no handler for the market: scheme, startActivity throws
		            // ActivityNotFoundException. That drops to the web URL below with the same id.
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName)));
		        }
		        catch (ActivityNotFoundException anfe)
		        {
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
		        }
			}
        });
        
        btnMail.setOnClickListener(new View.OnClickListener() {
        	
        	// On click method for mail button
			@Override
			public void onClick(View v) {
				// Start the intent for sending an email
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL must be a String array, even for a single recipient.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@devmail.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback - Screen Timeout");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				emailIntent.setType("plain/text");
				// The chooser lets the user pick the mail app each time instead of using a
				// default.
				startActivity(Intent.createChooser(emailIntent, "Send email via"));
			}
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to PlayStore
				final String developerName = "exampledev";
		        try
		        {
		            // Same fallback as the rate button, but for the developer page instead of a
		            // single app.
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id="+developerName)));
		        }
		        catch (ActivityNotFoundException anfe)
		        {
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id="+developerName)));
		        }				
			}
        });

        // set the inflated view into AlertDialog and show it
		AlertDialog alert = new AlertDialog.Builder(this).create();
		// The dialog has no buttons. Back or a touch outside it is the only way to close it.
		alert.setView(aboutView);
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	
	/**
	 * Method to update all Widgets.
	 */
	private void updateAllWidgets()
	{
		// First send a broadcast to widgets to update them.
		this.sendBroadcast(new Intent(ScreenTimeoutAppWidget.ACTION_UPDATE).putExtra(ScreenTimeoutAppWidget.ACTION_UPDATE, "Update"));
		// Each broadcast carries an extra whose key equals its action string. Receivers reading
		// that key get "Update".
		this.sendBroadcast(new Intent(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET).putExtra(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET, "Update"));
		// Get all Widget Ids to update it via ids
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		int widgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeoutAppWidget.class));
		// onUpdate is only called directly when at least one small widget is placed. An empty id
		// array skips the call.
		if(widgetIds.length > 0) {
			// Update widget via force.
	        new ScreenTimeoutAppWidget().onUpdate(this, appWidgetManager, widgetIds);
		}
		// Get all BigWidget Ids to update it via ids
		// The big widget has its own ComponentName, so its ids are fetched separately from the
		// small widget's.
		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeoutBigWidget.class));
		if(widgetIds.length > 0) {
			// Update widget via force.
	        new ScreenTimeoutBigWidget().onUpdate(this, appWidgetManager, widgetIds);
		} 
	}
}
