package com.welmerio.findsexoffenders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: the stand-in server from stubs/ on loopback, and waiting for background tasks. */
public final class StandIn {
	private static StandInServer server;

	private StandIn() {
	}

	/** Starts the server once and points the JVM's HTTP proxy setting at it. */
	public static void start() throws IOException {
		if (server == null) {
			server = new StandInServer(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the main looper, where background tasks post their results, until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The message of the latest alert dialog on screen, or null: the loading dialogs have none. */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
		return message.isEmpty() ? null : message;
	}

	/** Opens the offender list with these extras and waits until it shows its names or an error. */
	static OffenderListActivity openList(Intent extras) throws Exception {
		start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffenderListActivity.class).putExtras(extras);
		OffenderListActivity list = Robolectric.buildActivity(OffenderListActivity.class, intent).setup().get();
		await(() -> list.getListAdapter() != null || dialogMessage() != null);
		return list;
	}

	static List<String> names(OffenderListActivity list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	static Intent byAddress(String street) {
		return new Intent().putExtra("bylocation", false).putExtra("street", street).putExtra("city", "")
				.putExtra("zip", "");
	}
}
