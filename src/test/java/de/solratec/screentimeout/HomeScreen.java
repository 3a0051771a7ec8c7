/*
 * Robolectric shadow of AppWidgetManager, active only in tests that name it in @Config(shadows =
 * ...).
 */
package de.solratec.screentimeout;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric leaves out: an update for a provider reaches every
 * widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Passes the provider's widget ids to the inherited id-array overload; with no widget
		// placed for that provider the array is empty and nothing is redrawn.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
