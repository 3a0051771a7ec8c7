/*
 * Keeps the application context in a static field, so code without a context of its own can reach
 * it; getContext gives null until onCreate has run.
 */
package de.solratec.screentimeout;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest. It holds the context for the classes that have
 * none of their own at hand.
 */
public class App extends Application {

	/** The application context, set before any screen, widget or service runs. */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
