/*
 * Robolectric tests of the main timeout screen. Each test first sets the system screen-off timeout
 * to 30000 ms, then builds the activity, and reads the list only through its adapter. The helpers
 * inflate each row fresh, read its label, bold style and check box, and drive the per-row menu and
 * its dialogs through ShadowAlertDialog. The tests cover the seeded list, picking a row to write
 * SCREEN_OFF_TIMEOUT, and editing, deleting, inserting and adding rows, each traced by index.
 */
package de.solratec.screentimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Screen_Timeout screen;
	private ListView list;

	@Before
	public void openApp() {
		// Written before the activity is built, so onCreate reads 30 s and row 4, "30 s", becomes
		// the checked one.
		Settings.System.putInt(App.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		screen = Robolectric.buildActivity(Screen_Timeout.class).setup().get();
		list = (ListView) screen.findViewById(R.id.listView);
	}

	private View row(int i) {
		// A null convertView makes the adapter inflate and bind a new row on each call, so a
		// helper never sees a recycled view's old state.
		return list.getAdapter().getView(i, null, list);
	}

	private TextView label(int i) {
		return (TextView) row(i).findViewById(R.id.listviewitemLabel);
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			labels.add(label(i).getText().toString());
		return labels;
	}

	private boolean bold(int i) {
		Typeface typeface = label(i).getTypeface();
		// A label with no typeface set gives null here, which counts as not bold.
		return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
	}

	private int checkedRow() {
		int checked = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((CheckBox) row(i).findViewById(R.id.listViewItemCheck)).isChecked()) {
				// Returns -1 when no box is checked; a second checked row fails the test, so every
				// result also shows that the choice is exclusive.
				assertEquals("only one row is checked", -1, checked);
				checked = i;
			}
		return checked;
	}

	private int timeout() throws Exception {
		return Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
	}

	/** Taps the row's "..." button and picks an item of its menu; returns the dialog that item opened. */
	private AlertDialog menuItem(int row, int item) {
		row(row).findViewById(R.id.listviewMore).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The title is "Timeout: " plus the row's label, and the items have a fixed order, so item
		// 0 is Edit, 1 Delete, 2 Insert and 3 Add.
		assertEquals("Timeout: " + labels().get(row), menu.getTitle());
		assertEquals("[Edit, Delete, Insert, Add]", Arrays.toString(menu.getItems()));
		menu.clickOnItem(item);
		// If the picked item shows no new dialog, this is the menu dialog itself.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void fill(AlertDialog dialog, String h, String m, String s) {
		((EditText) dialog.findViewById(R.id.editHoursDialog)).setText(h);
		((EditText) dialog.findViewById(R.id.editMinutesDialog)).setText(m);
		((EditText) dialog.findViewById(R.id.editSecondsDialog)).setText(s);
	}

	@Test
	public void openShowsTimeoutAndSeededListInWhiteTheme() {
		assertEquals("Timeout: 30 s", ((TextView) screen.findViewById(R.id.currentTimeout)).getText().toString());
		// Twelve seeded rows, index 0 to 11; the 30000 ms set in openApp matches "30 s" at index
		// 4.
		assertEquals(Arrays.asList("Disabled", "5 s", "10 s", "15 s", "30 s", "45 s", "1 m", "2 m", "5 m", "10 m", "15 m", "30 m"), labels());
		assertEquals(4, checkedRow());
		assertTrue(bold(4));
		assertFalse(bold(5));
		// No theme has been saved, so the layout starts white with black text.
		assertEquals(Color.WHITE, ((ColorDrawable) screen.findViewById(R.id.mainLayout).getBackground()).getColor());
		assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.currentTimeout)).getCurrentTextColor());
	}

	@Test
	public void pickingRowByLabelOrCheckBoxSetsPhoneTimeout() throws Exception {
		// A click on the label and a click on the check box both pick the row.
		row(6).findViewById(R.id.listviewitemLabel).performClick();
		assertEquals(60000, timeout());
		assertEquals("Screen timeout set to 1 m", ShadowToast.getTextOfLatestToast());
		assertEquals("Timeout: 1 m", ((TextView) screen.findViewById(R.id.currentTimeout)).getText().toString());
		assertEquals(6, checkedRow());
		assertTrue(bold(6));

		row(0).findViewById(R.id.listViewItemCheck).performClick();
		// Picking the "Disabled" row writes 432000000, the same value that the widget tests expect
		// for a disabled timeout.
		assertEquals(432000000, timeout());
		assertEquals("Timeout: Disabled", ((TextView) screen.findViewById(R.id.currentTimeout)).getText().toString());
		assertEquals(0, checkedRow());
	}

	@Test
	public void editFillsDialogAndSavesAtThatRow() {
		// Row 11 is "30 m", so the dialog opens with that value split into 0 h, 30 m and 0 s.
		AlertDialog edit = menuItem(11, 0);
		assertEquals("0", ((EditText) edit.findViewById(R.id.editHoursDialog)).getText().toString());
		assertEquals("30", ((EditText) edit.findViewById(R.id.editMinutesDialog)).getText().toString());
		assertEquals("0", ((EditText) edit.findViewById(R.id.editSecondsDialog)).getText().toString());
		fill(edit, "1", "2", "5");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(edit.isShowing());
		// Saving replaces the row in place: 1 h 2 m 5 s shows at index 11 and the list keeps 12
		// rows.
		assertEquals("1 h 2 m 5 s", labels().get(11));
		assertEquals(12, labels().size());
	}

	@Test
	public void editRefusesEmptyTimeAndStoresOffWhenDisabledIsChecked() {
		AlertDialog edit = menuItem(1, 0);
		fill(edit, "", "", "");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// All fields empty while the box is unchecked is refused: a toast shows, the dialog stays
		// open and the row keeps "5 s".
		assertEquals("Please enter a time", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isShowing());
		assertEquals("5 s", labels().get(1));

		((CheckBox) edit.findViewById(R.id.checkBoxTDisabled)).setChecked(true);
		// Once Disabled is checked, the same empty fields are accepted.
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(edit.isShowing());
		assertEquals("Disabled", labels().get(1));
		// The off value opens as a checked box with empty fields.
		AlertDialog again = menuItem(1, 0);
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxTDisabled)).isChecked());
		assertEquals("", ((EditText) again.findViewById(R.id.editSecondsDialog)).getText().toString());
	}

	@Test
	public void deleteRemovesRowAndMovesLaterRowsUp() {
		// Delete acts straight from the menu; item 1 on row 1 removes "5 s".
		menuItem(1, 1);
		assertEquals("Timeout deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Disabled", "10 s", "15 s", "30 s", "45 s", "1 m", "2 m", "5 m", "10 m", "15 m", "30 m"), labels());
		// The positions were closed up: deleting the new second row hits "10 s".
		menuItem(1, 1);
		assertEquals("15 s", labels().get(1));
	}

	@Test
	public void insertPutsTimeoutAtRowAndAddPutsItAfter() {
		AlertDialog insert = menuItem(2, 2);
		fill(insert, "", "", "7");
		insert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Insert on row 2 puts 7 s at index 2 and pushes the old "10 s" down to index 3.
		assertEquals(Arrays.asList("Disabled", "5 s", "7 s", "10 s", "15 s"), labels().subList(0, 5));

		// After the insert, row 3 is "10 s"; Add puts 12 s right after it, at index 4.
		AlertDialog add = menuItem(3, 3);
		fill(add, "", "", "12");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(add.isShowing());
		assertEquals(Arrays.asList("Disabled", "5 s", "7 s", "10 s", "12 s", "15 s"), labels().subList(0, 6));

		// Two rows were added to the 12 seeded ones, so index 13 is the last row, "30 m"; Add
		// there appends 45 m at index 14, and minutes alone are enough.
		AlertDialog last = menuItem(13, 3);
		fill(last, "", "45", "");
		last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("30 m", "45 m"), labels().subList(13, 15));
	}
}
