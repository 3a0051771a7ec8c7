/*
 * Builds the pop-up menu shown for a row of the screen-timeout list and the dialogs behind its
 * four actions, and writes every change through TimeoutsDataSource. OpenMenuListener is set on a
 * row's button, and the menu index it gets picks one of the four static methods, which all take
 * the same timeout, context, parent view, header TextView and theme. The edit, insert and add
 * dialogs read hours, minutes and seconds, turn them into one second count or
 * Screen_Timeout.TIMEOUT_OFF, and save it. After each database change the methods reload all
 * timeouts, close the source and put a new TimeoutListAdapter on the list view found under parent,
 * so the rows are redrawn from stored data.
 */
package de.solratec.screentimeout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Keeps no state of its own; every call gets the views it updates through its parameters.
 */
public class TimeOutDlgFunctions {
	
	/**
	 * Returns a listener instead of showing the menu at once, so it can be set on a button, and
	 * the captured entry and views are reused on every tap.
	 */
	public static View.OnClickListener OpenMenuListener(final TimeoutObject timeout, final Context context, final View parent, final TextView TimeOutView, final int theme){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The order of this array fixes the meaning of which below (0 edit, 1 delete, 2
				// insert, 3 add), so reordering the strings without the branches would run the
				// wrong action.
				final CharSequence[] menu_dialogArray = {
						context.getString(R.string.edit),
						context.getString(R.string.delete),
						context.getString(R.string.insert),
						context.getString(R.string.add)
						};
				
				//Menü in einem Dialog anzeigen
				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setTitle(timeout.toString());
				dlg.setItems(menu_dialogArray, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0)//Edit
						{
							editTimeout(timeout, context, parent, TimeOutView, theme);
						}
						else if(which == 1)//Delete
						{
							removeTimeout(timeout, context, parent, TimeOutView, theme);
						}
						else if(which == 2)//Insert
						{
							insertTimeout(timeout, context, parent, TimeOutView, theme);
						}
						else if(which == 3)//Add
						{
							addTimeout(timeout, context, parent, TimeOutView, theme);
						}
					}
				});
				dlg.show();
			}
		};
	}
	
	/**
	 * Opens the dialog filled from the given entry and, on save, overwrites the stored value at
	 * that entry's position with the new second count.
	 */
	public static void editTimeout(final TimeoutObject timeout, final Context context, final View parent, final TextView TimeOutView, final int theme)//Edit
	{
		// The save handler writes to this position, which is read once when the dialog opens.
		final int pos = timeout.getPos();
		View editTimeoutDialog = LayoutInflater.from(context).inflate(R.layout.edittimeoutdialog, null);
		final EditText hoursInput = (EditText) editTimeoutDialog.findViewById(R.id.editHoursDialog);
		final EditText minutesInput = (EditText) editTimeoutDialog.findViewById(R.id.editMinutesDialog);
		final EditText secondsInput = (EditText) editTimeoutDialog.findViewById(R.id.editSecondsDialog);
		final CheckBox disableTimeoutBox = (CheckBox) editTimeoutDialog.findViewById(R.id.checkBoxTDisabled);
		
		int iSec = timeout.getTimeoutSec();
		// A disabled entry shows a checked box and empty fields; otherwise getDetailedTime splits
		// the stored seconds into parts 0, 1 and 2 for the hours, minutes and seconds fields.
		if(iSec == Screen_Timeout.TIMEOUT_OFF)
		{
			disableTimeoutBox.setChecked(true);
			hoursInput.setText("");
			minutesInput.setText("");
			secondsInput.setText("");
		}
		else
		{
			disableTimeoutBox.setChecked(false);
			hoursInput.setText(TimeoutObject.getDetailedTime(iSec, 0));
			minutesInput.setText(TimeoutObject.getDetailedTime(iSec, 1));
			secondsInput.setText(TimeoutObject.getDetailedTime(iSec, 2));
			
		}
		
		
		hoursInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		minutesInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		secondsInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(R.string.createTimeout));
		alert.setView(editTimeoutDialog);

		
		// An empty listener is still needed so the dialog creates a Save button at all.
		alert.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Event wird unten eingebaut, um die Eingabe erstmal zu prüfen, bevor das Fenster geschlossen wird
			}
		});
		
		alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = alert.create();
		dialog.show();
		
		// getButton can only return the button after show() has built the dialog, so this must
		// come after dialog.show(); a View listener set here replaces the default handler that
		// would close the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sH = hoursInput.getText().toString();
				String sM = minutesInput.getText().toString();
				String sS = secondsInput.getText().toString();
				
				
				// Each field is parsed on its own, and an empty field or one Integer.valueOf
				// rejects leaves that part at 0, so hours empty, minutes 2 and seconds "x" give
				// h=0, m=2, s=0.
				int h = 0;
				if(sH.length() > 0)
				{
					try{
					h = Integer.valueOf(sH);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				int m = 0;
				if(sM.length() > 0)
				{
					try{
					m = Integer.valueOf(sM);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				int s = 0;
				if(sS.length() > 0)
				{
					try{
					s = Integer.valueOf(sS);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				
				// Saving is refused only when no part is above zero and the box is unchecked;
				// nothing is written and the dialog stays open.
				if(h <= 0 && m <= 0 && s <= 0 && !(disableTimeoutBox.isChecked()))
				{
					//Ungültige Eingabe
					Toast.makeText(context, context.getString(R.string.insertTime), Toast.LENGTH_SHORT).show();
				}
				else
				{
					//Eingabe Prüfen
					
					int timeoutSek;
					// A checked box wins over any digits; otherwise the parts are summed as
					// seconds, so 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723, and 90 minutes is
					// kept as given and becomes 5400.
					if(disableTimeoutBox.isChecked())
						timeoutSek = Screen_Timeout.TIMEOUT_OFF;
					else
						timeoutSek = m * 60 + s + h*3600;
					
					//in der Datenbank ändern//
					TimeoutsDataSource source = new TimeoutsDataSource(context);
					// The source has to be open for both editTimeout and getAllTimeouts, and is
					// closed only after the fresh list has been read.
					source.open();
					source.editTimeout(pos, timeoutSek);
					
					List<TimeoutObject> timeouts = source.getAllTimeouts();
					source.close();
					// A new adapter is installed instead of notifying the old one, so every row is
					// rebuilt with its check mark and menu.
					ListView listView = (ListView) parent.findViewById(R.id.listView);
					listView.setAdapter(new TimeoutListAdapter(context, timeouts, TimeOutView, theme));			
					
					dialog.dismiss();
								
				}

			}
		});
		
		// This listener is set after the prefill above, so that setChecked does not fire it; any
		// toggle clears all three fields, and checking also disables them.
		disableTimeoutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hoursInput.setEnabled(!isChecked);
				hoursInput.setText("");
				minutesInput.setEnabled(!isChecked);
				minutesInput.setText("");
				secondsInput.setEnabled(!isChecked);
				secondsInput.setText("");
			}
		});
	}
	
	/**
	 * Deletes at once without asking, reports the result of removeTimeout in a toast, and reloads
	 * the list either way so the rows match the stored data even after a failed delete.
	 */
	public static void removeTimeout(TimeoutObject timeout, Context context, View parent, TextView TimeOutView, int theme) //Delete
	{
		TimeoutsDataSource tds = new TimeoutsDataSource(context);
		tds.open();
		if(tds.removeTimeout(timeout))
		{
			Toast.makeText(context, context.getString(R.string.timeoutDeleted), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.errorTimeoutDeleted), Toast.LENGTH_SHORT).show();
		}
		List<TimeoutObject> timeouts = tds.getAllTimeouts();
		tds.close();
		
		ListView listView = (ListView) parent.findViewById(R.id.listView);
		listView.setAdapter(new TimeoutListAdapter(context, timeouts, TimeOutView, theme));
	}
	
	/**
	 * Same input flow as editTimeout, but starts with empty fields and passes the tapped entry's
	 * position to TimeoutsDataSource.insertTimeout instead of changing that entry.
	 */
	public static void insertTimeout(final TimeoutObject timeout, final Context context, final View parent, final TextView TimeOutView, final int theme)//Insert
	{		
		//Insert Layout Laden
		View editTimeoutDialog = LayoutInflater.from(App.getContext()).inflate(R.layout.edittimeoutdialog, null);
		final EditText hoursInput = (EditText) editTimeoutDialog.findViewById(R.id.editHoursDialog);
		final EditText minutesInput = (EditText) editTimeoutDialog.findViewById(R.id.editMinutesDialog);
		final EditText secondsInput = (EditText) editTimeoutDialog.findViewById(R.id.editSecondsDialog);
		final CheckBox disableTimeoutBox = (CheckBox) editTimeoutDialog.findViewById(R.id.checkBoxTDisabled);

		hoursInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		minutesInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		secondsInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(R.string.insertTimeout));
		alert.setView(editTimeoutDialog);

		
		alert.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Event wird unten eingebaut, um die Eingabe erstmal zu prüfen, bevor das Fenster geschlossen wird
			}
		});
		// The string resource id is passed directly here; AlertDialog.Builder looks the text up
		// itself.
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = alert.create();
		dialog.show();
		
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sH = hoursInput.getText().toString();
				String sM = minutesInput.getText().toString();
				String sS = secondsInput.getText().toString();
				
				
				int h = 0;
				if(sH.length() > 0)
				{
					try{
					h = Integer.valueOf(sH);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				int m = 0;
				if(sM.length() > 0)
				{
					try{
					m = Integer.valueOf(sM);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				int s = 0;
				if(sS.length() > 0)
				{
					try{
					s = Integer.valueOf(sS);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				
				// Same check and second count as in editTimeout; a checked box saves TIMEOUT_OFF
				// whatever the fields hold.
				if(h <= 0 && m <= 0 && s <= 0 && !(disableTimeoutBox.isChecked()))
				{
					//Ungültige Eingabe
					Toast.makeText(context, context.getString(R.string.insertTime), Toast.LENGTH_SHORT).show();
				}
				else
				{
					//Eingabe Prüfen
					
					int timeoutSek;
					if(disableTimeoutBox.isChecked())
						timeoutSek = Screen_Timeout.TIMEOUT_OFF;
					else
						timeoutSek = m * 60 + s + h*3600;
					
					//zur Datenbank Hinzufügen//
					TimeoutsDataSource source = new TimeoutsDataSource(context);
					source.open();
					// Nothing is read back from insertTimeout, so after the reload the dialog
					// always closes.
					source.insertTimeout(timeout.getPos(), timeoutSek);
					
					List<TimeoutObject> timeouts = source.getAllTimeouts();
					source.close();
					ListView listView = (ListView) parent.findViewById(R.id.listView);
					listView.setAdapter(new TimeoutListAdapter(context, timeouts, TimeOutView, theme));			
					
					dialog.dismiss();
								
				}

			}
		});
		
		disableTimeoutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hoursInput.setEnabled(!isChecked);
				hoursInput.setText("");
				minutesInput.setEnabled(!isChecked);
				minutesInput.setText("");
				secondsInput.setEnabled(!isChecked);
				secondsInput.setText("");
			}
		});
	}
	
	/**
	 * Same input flow with empty fields, passing the tapped entry's position to
	 * TimeoutsDataSource.addTimeout; this is the one dialog whose closing depends on a database
	 * result.
	 */
	public static void addTimeout(final TimeoutObject timeout, final Context context, final View parent, final TextView TimeOutView, final int theme) //Add
	{
		View editTimeoutDialog = LayoutInflater.from(App.getContext()).inflate(R.layout.edittimeoutdialog, null);
		final EditText hoursInput = (EditText) editTimeoutDialog.findViewById(R.id.editHoursDialog);
		final EditText minutesInput = (EditText) editTimeoutDialog.findViewById(R.id.editMinutesDialog);
		final EditText secondsInput = (EditText) editTimeoutDialog.findViewById(R.id.editSecondsDialog);
		final CheckBox disableTimeoutBox = (CheckBox) editTimeoutDialog.findViewById(R.id.checkBoxTDisabled);

		hoursInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		minutesInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		secondsInput.setBackgroundResource(android.R.drawable.editbox_background_normal);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(R.string.addTimeout));
		alert.setView(editTimeoutDialog);

		
		alert.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Event wird unten eingebaut, um die Eingabe erstmal zu prüfen, bevor das Fenster geschlossen wird
			}
		});
		
		alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = alert.create();
		dialog.show();
		
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sH = hoursInput.getText().toString();
				String sM = minutesInput.getText().toString();
				String sS = secondsInput.getText().toString();
				
				
				int h = 0;
				if(sH.length() > 0)
				{
					try{
					h = Integer.valueOf(sH);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				int m = 0;
				if(sM.length() > 0)
				{
					try{
					m = Integer.valueOf(sM);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				int s = 0;
				if(sS.length() > 0)
				{
					try{
					s = Integer.valueOf(sS);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				
				if(h <= 0 && m <= 0 && s <= 0 && !(disableTimeoutBox.isChecked()))
				{
					//Ungültige Eingabe
					Toast.makeText(context, context.getString(R.string.insertTime), Toast.LENGTH_SHORT).show();
				}
				else
				{
					//Eingabe Prüfen
					
					int timeoutSek;
					if(disableTimeoutBox.isChecked())
						timeoutSek = Screen_Timeout.TIMEOUT_OFF;
					else
						timeoutSek = m * 60 + s + h*3600;
					
					//zur Datenbank Hinzufügen//
					TimeoutsDataSource source = new TimeoutsDataSource(context);
					source.open();
					// The list is reloaded before bOK is checked, so the rows show stored data
					// even when adding failed and the dialog stays open for another try.
					boolean bOK = source.addTimeout(timeout.getPos(), timeoutSek);
					
					List<TimeoutObject> timeouts = source.getAllTimeouts();
					source.close();
					ListView listView = (ListView) parent.findViewById(R.id.listView);
					listView.setAdapter(new TimeoutListAdapter(context, timeouts, TimeOutView, theme));			
					
					if(bOK)
						dialog.dismiss();
					else
						Toast.makeText(context, context.getString(R.string.errorTimeoutInserted), Toast.LENGTH_SHORT).show();
								
				}

			}
		});
		
		// As in the other dialogs, any toggle clears the fields and checking disables them.
		disableTimeoutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hoursInput.setEnabled(!isChecked);
				hoursInput.setText("");
				minutesInput.setEnabled(!isChecked);
				minutesInput.setText("");
				secondsInput.setEnabled(!isChecked);
				secondsInput.setText("");
			}
		});
	}

}
