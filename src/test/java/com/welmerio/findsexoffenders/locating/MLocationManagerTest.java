/*
 * Checks how the MLocationManager singleton keeps its LocationUserInterface users. A last known
 * fix goes to the first user as an old location, and a live fix goes to each user. A user who
 * registers late gets the held fix as new, and registering twice does not report it twice.
 * Removing the last user stops updates and clears currentLocation. The final test goes through the
 * main screen to show that an error with no provider is toasted, and that a later tap works once
 * GPS is enabled.
 */
package com.welmerio.findsexoffenders.locating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welmerio.findsexoffenders.MainEntranceActivity;
import com.welmerio.findsexoffenders.OffenderListActivity;
import com.welmerio.findsexoffenders.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MLocationManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LocationManager locationManager;

	/** Records what the manager tells it. */
	private static class User implements LocationUserInterface {
		/**
		 * Logs each callback as "old", "new" or "error" with its value, in call order, so a test
		 * can compare the whole sequence.
		 */
		final List<String> heard = new ArrayList<>();

		public void OnOldLocation(long fixTime, Location location) {
			heard.add("old " + location.getLatitude());
		}

		public void OnLocationChanged(Location location) {
			heard.add("new " + location.getLatitude());
		}

		public void OnLocationError(int error) {
			heard.add("error " + error);
		}
	}

	private static Location fix(double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setTime(1000);
		return fix;
	}

	@Before
	public void setUp() {
		// Both permissions are granted before each test so that registration can request updates
		// from the providers.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = app.getSystemService(LocationManager.class);
	}

	@Test
	public void lastKnownFixReachesTheFirstUserOnce() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known location is set before registering, so registration alone delivers it
		// through OnOldLocation, with no update needed.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1.5));
		User first = new User();
		MLocationManager.getInstance().registerLocationUser(app, first);
		// Unregistering at once shows that nothing more arrives: the log holds only the old fix.
		MLocationManager.getInstance().unRegisterLocationUser(first);
		assertEquals(Arrays.asList("old 1.5"), first.heard);
	}

	@Test
	public void newcomerGetsTheLiveFixAndOnlyTheLastUserStopsUpdates() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		User first = new User();
		User second = new User();
		MLocationManager.getInstance().registerLocationUser(app, first);
		shadowOf(locationManager).simulateLocation(fix(2.5));
		shadowOf(Looper.getMainLooper()).idle();
		// second registers after the fix arrived, so it is given the held fix as a new location at
		// once. The repeated call adds nothing further.
		MLocationManager.getInstance().registerLocationUser(app, second);
		MLocationManager.getInstance().registerLocationUser(app, second);
		assertEquals(Arrays.asList("new 2.5"), first.heard);
		assertEquals(Arrays.asList("new 2.5"), second.heard);

		// Unregistering returns true only for a user that is still registered, so the repeat for
		// first returns false.
		assertTrue(MLocationManager.getInstance().unRegisterLocationUser(first));
		assertFalse(MLocationManager.getInstance().unRegisterLocationUser(first));
		// While second is still registered, the providers keep their update listener.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		MLocationManager.getInstance().unRegisterLocationUser(second);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertNull(MLocationManager.getInstance().currentLocation);
	}

	@Test
	public void withNoProviderMyLocationToastsTheError() {
		// With both providers off, the tap makes the main screen toast the error with its code.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<MainEntranceActivity> controller = Robolectric.buildActivity(MainEntranceActivity.class).setup();
		MainEntranceActivity main = controller.get();
		main.findViewById(R.id.list_by_curent_location).performClick();
		assertEquals("Location Error - 10000", ShadowToast.getTextOfLatestToast());

		// Once GPS is on, the next tap finds it and the fix opens the list.
		ShadowDialog.getLatestDialog().cancel();
		// Idling after the cancel lets the cancel be handled before GPS is enabled and the button
		// is tapped again.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.list_by_curent_location).performClick();
		shadowOf(locationManager).simulateLocation(fix(3.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OffenderListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Destroying the screen unregisters its user, which removes the providers' listener.
		controller.destroy();
	}
}
