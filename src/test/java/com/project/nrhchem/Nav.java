/*
 * Drives the app under Robolectric as a user would. start builds MainActivity and taps through to
 * the menu. tap and tapItem click a view or a list row, and next then builds the activity that the
 * click asked for from the intent it recorded. Each helper returns the new screen, so tests chain
 * the calls. online sets what the connectivity service reports, and items reads a list's rows as
 * strings so rows can be found by their text.
 */
package com.project.nrhchem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Moves through the app as a user does: from the start, by taps, into the screen each tap opens. */
class Nav {

	/** Starts the app at MainActivity and taps its welcome page: the main menu. */
	static s2_menu start() {
		return tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.linear_wel_layout);
	}

	/** Robolectric's default networks have no type name: names them, with WIFI connected or not. */
	static void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] names = { "MOBILE", "WIFI" };
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
		for (int i = 0; i < types.length; i++) {
			// Only WIFI can be up. MOBILE is always reported as disconnected.
			boolean up = connected && types[i] == ConnectivityManager.TYPE_WIFI;
			NetworkInfo info = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
					types[i], 0, true, up ? State.CONNECTED : State.DISCONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", names[i]);
			shadowOf(cm).setNetworkInfo(types[i], info);
		}
	}

	/**
	 * The generic return lets the caller name the screen it expects. If the guess is wrong, the
	 * test fails with a ClassCastException at the assignment.
	 */
	static <T extends Activity> T tap(Activity from, int id) {
		from.findViewById(id).performClick();
		return next(from);
	}

	static <T extends Activity> T tapItem(Activity from, int listId, String item) {
		ListView list = from.findViewById(listId);
		// The main looper is idled first so pending list work is done before the click. An item
		// that is not in the list gives position -1.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(items(from, listId).indexOf(item));
		return next(from);
	}

	/** Creates the screen that from started last, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// built only once. If nothing was started, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static List<String> items(Activity screen, int listId) {
		ListView list = screen.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(list.getAdapter().getItem(i).toString());
		return out;
	}
}
