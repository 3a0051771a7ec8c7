/*
 * Draws each stored timeout as a row with a label, a check mark and a menu button, and applies a
 * tapped entry as the system screen-off timeout. getView marks the row whose seconds match the
 * current system setting, and a tap on the label or check mark goes to itemClicked, which writes
 * the setting, updates the header TextView, rebuilds the adapter and refreshes both widget types.
 * The menu button hands the row to TimeOutDlgFunctions.OpenMenuListener.
 */
package de.solratec.screentimeout;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

@SuppressLint("ViewHolder")
public class TimeoutListAdapter extends ArrayAdapter<TimeoutObject> {
	
	Context context;
	/**
	 * The same list given to ArrayAdapter; itemClicked reuses it for the rebuilt adapter.
	 */
	List<TimeoutObject> Timeouts;
	TextView timeoutView;
	/**
	 * 0 gives light rows and 1 dark ones; itemClicked overwrites it from the preferences.
	 */
	int theme;
	
	public TimeoutListAdapter(Context context, List<TimeoutObject> timeouts, TextView currentTimeoutView, int theme)
	{
		super(context, R.layout.listviewlayout, timeouts);
		this.context = context;
		Timeouts = timeouts;
		timeoutView = currentTimeoutView;
		this.theme = theme;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is inflated on every call, which the ViewHolder
		// lint suppression covers, so each row gets fresh listeners bound to its own timeout.
		View rowView = inflater.inflate(R.layout.listviewlayout, parent, false);
		
		final TimeoutObject timeout = Timeouts.get(position);
		
		TextView label = (TextView) rowView.findViewById(R.id.listviewitemLabel);
		Button btn = (Button) rowView.findViewById(R.id.listviewMore);
		final CheckBox check = (CheckBox) rowView.findViewById(R.id.listViewItemCheck);
		
		// Any theme other than 0 or 1 keeps the layout's own colours.
		switch(theme)
		{
		case 0:
			//Light
			rowView.setBackgroundColor(Color.WHITE);
			label.setBackgroundColor(Color.WHITE);
			label.setTextColor(Color.BLACK);
			btn.setTextColor(Color.BLACK);
			break;
		case 1:
			//Dark
			rowView.setBackgroundColor(Color.BLACK);
			label.setBackgroundColor(Color.BLACK);
			label.setTextColor(Color.WHITE);
			btn.setTextColor(Color.WHITE);
			break;
			
		}
		
		label.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemClicked(timeout, parent);
				
			}
		});
		
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Undo the click's own toggle: only a successful change redraws the check marks.
				check.setChecked(!check.isChecked());
				itemClicked(timeout, parent);
				
			}
		});
		
		btn.setOnClickListener(TimeOutDlgFunctions.OpenMenuListener(timeout, context, parent, timeoutView, theme));
		
		
		label.setText(TimeoutObject.getShowTime(timeout.getTimeoutSec()));
		
		//Aktuell eingestellter Timeout
		int iTime;
		// The system value is in milliseconds and is cut to whole seconds before the comparison,
		// so 30000 ms checks a 30-second entry; if the setting is missing, the row keeps the
		// layout's default check state.
		try {
			iTime = android.provider.Settings.System.getInt(context.getContentResolver(), 
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			int iTimeSek = iTime/1000;
			if(iTimeSek == timeout.getTimeoutSec())
			{
				check.setChecked(true);
				label.setTypeface(label.getTypeface(), Typeface.BOLD);

			}
			else
			{
				check.setChecked(false);
				label.setTypeface(label.getTypeface(), Typeface.NORMAL);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return rowView;
	}
	
	private void itemClicked(TimeoutObject timeout, View parent)
	{
		// When putInt returns false, only the toast appears, and the list and widgets are left as
		// they are.
		if(!android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout.getTimeoutMS()))
		{
			Toast.makeText(context, context.getString(R.string.toast_cannotChange), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.currentTime) + " " + TimeoutObject.getShowTime(timeout.getTimeoutSec()), 
					Toast.LENGTH_SHORT).show();
			timeoutView.setText("Timeout: " + TimeoutObject.getShowTime(timeout.getTimeoutSec()));
			
			ListView lv = (ListView) parent.findViewById(R.id.listView);
			SharedPreferences sp = context.getSharedPreferences("de.solratec.screentimeout.theme", Context.MODE_PRIVATE);
			// The theme is read again from the preferences, default 0, and stored in this adapter
			// before it is replaced by one over the same list, so the check marks are recomputed
			// against the new setting.
			theme = sp.getInt("de.solratec.screentimeout.theme", 0);
			lv.setAdapter(new TimeoutListAdapter(context, Timeouts, timeoutView, theme));
			
			//Wigets updaten
			updateAllWidgets();
			
			
		}
	}
	
	private void updateAllWidgets()
	{
		// Both widget types get an update broadcast and, where placed instances exist, a direct
		// onUpdate call on a new provider object; with no widgets placed, only the broadcasts go
		// out.
		context.sendBroadcast(new Intent(ScreenTimeoutAppWidget.ACTION_UPDATE)
				.putExtra(ScreenTimeoutAppWidget.ACTION_UPDATE, "Update"));
		
		context.sendBroadcast(new Intent(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET)
				.putExtra(ScreenTimeoutBigWidget.UPDATE_BIG_WIDGET, "Update"));
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ScreenTimeoutAppWidget.class));
		if(appWidgetIds.length > 0)
			new ScreenTimeoutAppWidget().onUpdate(context, appWidgetManager , appWidgetIds);
		
		int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, ScreenTimeoutBigWidget.class));
		if(appWidgetIds1.length > 0)
			new ScreenTimeoutBigWidget().onUpdate(context, appWidgetManager, appWidgetIds1);

	}

}
