/*
 * Checks the error text each screen puts in its alert dialog when input is empty, a place can't be
 * found, a search has no hits or a detail fetch fails. Tests drive the activities through
 * Robolectric. Those that go over the network first call StandIn.start so HTTP goes through the
 * local proxy, then poll with StandIn.await until a dialog message or a result appears.
 * detailErrors also holds background tasks back, to check what happens when a fetch fails after
 * its screen has closed.
 */
package com.welmerio.findsexoffenders;

import static com.welmerio.findsexoffenders.StandIn.byAddress;
import static com.welmerio.findsexoffenders.StandIn.dialogMessage;
import static com.welmerio.findsexoffenders.StandIn.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welmerio.findsexoffenders.data.DataSingleton;
import com.welmerio.findsexoffenders.data.SingleOffenderRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The messages that the screens show in their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void nothingEntered() {
		// With every field left empty, tapping search must raise the "Nothing Entered" alert and
		// start no further activity.
		AddressEnterActivity screen = Robolectric.buildActivity(AddressEnterActivity.class).setup().get();
		screen.findViewById(R.id.edit_search).performClick();
		assertEquals("Nothing Entered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void listErrors() throws Exception {
		// byAddress("") sends an empty street, city and zip, which the list screen rejects with
		// its own message rather than a lookup error.
		openList(byAddress(""));
		assertEquals("No Address Information.", dialogMessage());
		// A location search at 0.0, 0.0 is expected to give the GPS/network error instead of a
		// search.
		openList(new Intent().putExtra("bylocation", true).putExtra("lat", 0.0).putExtra("lng", 0.0));
		assertEquals("Cannot get location from GPS or Network.", dialogMessage());
		openList(byAddress("1 Nowhere Lane"));
		assertEquals("Cannot recognize this address.", dialogMessage());
		// 7 Elm St is placed in a zip where no offender lives.
		openList(byAddress("7 Elm St"));
		assertEquals("No Results.", dialogMessage());
	}

	@Test
	public void detailErrors() throws Exception {
		// Without a "selection" extra the detail screen has no record to show, and it reports that
		// at once with no network needed.
		Robolectric.buildActivity(OffenderDetailActivity.class).setup();
		assertEquals("No details found!", dialogMessage());

		StandIn.start();
		SingleOffenderRecord gone = new SingleOffenderRecord();
		// This record's detail fetch is expected to fail, and the dialog message then starts with
		// the prefix and a newline.
		gone.mDetailURL = "http://search.criminalcheck.com/details.php?id=404";
		DataSingleton.getInstance().lists.clear();
		DataSingleton.getInstance().lists.add(gone);
		Intent intent = new Intent(app, OffenderDetailActivity.class).putExtra("selection", 0);
		Robolectric.buildActivity(OffenderDetailActivity.class, intent).setup();
		StandIn.await(() -> dialogMessage() != null);
		assertTrue(dialogMessage().startsWith("Detail Fetch Error:\n"));

		// Backing out while it loads closes the screen, and the failed fetch then shows nothing.
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask body is queued in held instead of run, so the loading dialog can be
		// cancelled before the fetch has any result.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		OffenderDetailActivity left = Robolectric.buildActivity(OffenderDetailActivity.class, intent).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(left.isFinishing());
		// Only now do the held fetches run. Their failure arrives after the activity is finishing,
		// and the check below requires that no error dialog appears.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialogMessage());
	}

	@Test
	public void mapCannotPlaceTheAddress() throws Exception {
		StandIn.start();
		Intent intent = new Intent(app, OffenderMapActivity.class).putExtra("street", "1 Nowhere Lane")
				.putExtra("city", "Noplace").putExtra("state", "ZZ").putExtra("zip", "00000").putExtra("name", "X");
		Robolectric.buildActivity(OffenderMapActivity.class, intent).setup();
		StandIn.await(() -> dialogMessage() != null);
		assertEquals("Cannot recognize this address.", dialogMessage());
	}
}
