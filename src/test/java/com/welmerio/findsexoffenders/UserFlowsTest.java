/*
 * Walks each user path from launch: the splash opening the main screen, the more-apps web link,
 * and searching by current location, by a picked contact and by a typed address. It then covers
 * the offender list, the detail screen and the map. Screens are chained by taking the intent the
 * previous one started from shadowOf(...).getNextStartedActivity() and building the next activity
 * from it, so each test checks the extras one screen hands to the next. Network-backed screens
 * rely on StandIn.openList and StandIn.await, which start the local server and idle the main
 * looper until the list, photo, overlay or an error dialog appears.
 */
package com.welmerio.findsexoffenders;

import static com.welmerio.findsexoffenders.StandIn.byAddress;
import static com.welmerio.findsexoffenders.StandIn.names;
import static com.welmerio.findsexoffenders.StandIn.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** One test for each thing the app does for a user, started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class UserFlowsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the main screen through create, start and resume, with no intent extras.
	 */
	private MainEntranceActivity mainScreen() {
		return Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
	}

	/**
	 * Gives the class of the next activity that from started. It throws if none was started, so
	 * use it only where a start is expected.
	 */
	private static String startedClass(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startOpensTheMainScreen() {
		// The launcher intent must point at Splash, so this also checks which activity the
		// manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		View gif = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// Drawing the splash's first child is what moves the app on: after one draw the main
		// screen has been started and the splash is finishing.
		gif.draw(new Canvas());
		assertEquals(MainEntranceActivity.class.getName(), startedClass(splash));
		assertTrue(splash.isFinishing());
		// A frame drawn before the screen closes opens nothing more.
		gif.draw(new Canvas());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void moreAppsOpensTheWebLink() {
		MainEntranceActivity main = mainScreen();
		main.findViewById(R.id.list_more_app).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://apps.example/moredroidapps", web.getDataString());
	}

	@Test
	public void searchByLocationOpensTheListAtTheFirstFix() {
		// Both location permissions are granted and GPS is enabled before the screen is built, so
		// the tap reaches the location manager instead of failing.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainEntranceActivity> controller = Robolectric.buildActivity(MainEntranceActivity.class).setup();
		MainEntranceActivity main = controller.get();
		main.findViewById(R.id.list_by_curent_location).performClick();
		// Until a fix arrives, the screen shows a waiting dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.731);
		fix.setLongitude(-122.384);
		// Idling the main looper after simulateLocation lets the fix be handled before the toast
		// and the started intent are checked.
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New Location Arrived - 37.731,-122.384", ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(OffenderListActivity.class.getName(), list.getComponent().getClassName());
		// The fix's coordinates travel as the "lat" and "lng" double extras, and the 1e-9 delta
		// absorbs floating-point error.
		assertEquals(37.731, list.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-122.384, list.getDoubleExtra("lng", 0), 1e-9);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The fix held is reused at once.
		main.findViewById(R.id.list_by_curent_location).performClick();
		assertEquals(OffenderListActivity.class.getName(), startedClass(main));
		// Leaving the screen unregisters its last user, which stops the providers.
		controller.destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	/** Plays the device's contacts provider: person 1 has two postal addresses, person 2 none. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Paths under /people/ return one row naming the requested id. Any other query is
			// treated as a lookup of contact methods.
			if (uri.getPath().startsWith("/people/")) {
				MatrixCursor people = new MatrixCursor(new String[] {"_id", "name"});
				people.addRow(new Object[] {uri.getLastPathSegment(), "Someone"});
				return people;
			}
			MatrixCursor methods = new MatrixCursor(new String[] {"kind", "data"});
			// Only this exact selection, for person 1 and kind 2, gets rows, two of them in this
			// order. Person 2 or any other selection gets an empty cursor.
			if (selection.equals("person == 1 AND kind == 2")) {
				methods.addRow(new Object[] {2, "100 Main St, Springfield, IL"});
				methods.addRow(new Object[] {2, "12 Harbor Rd, Bayview, CA"});
			}
			return methods;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider ready. The other overrides do nothing, because the flow under
			// test only queries.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void searchByContactUsesItsFirstPostalAddress() {
		Robolectric.buildContentProvider(Contacts.class).create("contacts");
		MainEntranceActivity main = mainScreen();
		main.findViewById(R.id.list_by_pick_contact).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Person 2 has no postal address, so picking them opens nothing.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/2")));
		assertNull(shadowOf(main).getNextStartedActivity());

		// Person 1's first row is used: both the toast and the "street" extra carry the whole
		// first address, never the second.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/1")));
		assertEquals("Searching - 100 Main St, Springfield, IL", ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(OffenderListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("100 Main St, Springfield, IL", list.getStringExtra("street"));
	}

	@Test
	public void searchByTypedAddressSendsTheFields() {
		MainEntranceActivity main = mainScreen();
		main.findViewById(R.id.list_by_enter_address).performClick();
		Intent enter = shadowOf(main).getNextStartedActivity();
		// Builds the address screen from the intent the main screen started, as in the real flow.
		AddressEnterActivity screen = Robolectric.buildActivity(AddressEnterActivity.class, enter).setup().get();
		((EditText) screen.findViewById(R.id.edit_street)).setText("100 Main St");
		((EditText) screen.findViewById(R.id.edit_zip)).setText("62701");
		screen.findViewById(R.id.edit_search).performClick();

		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(OffenderListActivity.class.getName(), list.getComponent().getClassName());
		// The default of true makes this fail if the "bylocation" extra is missing, not only if it
		// is true.
		assertFalse(list.getBooleanExtra("bylocation", true));
		assertEquals("100 Main St", list.getStringExtra("street"));
		// The untouched city field is sent as an empty string, not left out.
		assertEquals("", list.getStringExtra("city"));
		assertEquals("62701", list.getStringExtra("zip"));
	}

	@Test
	public void listShowsTheOffendersAtTheAddressOrPoint() throws Exception {
		// A search by address and a search by point give different names, compared in list order.
		assertEquals(Arrays.asList("John Sample", "Rick Placeholder"), names(openList(byAddress("100 Main St"))));
		Intent byPoint = new Intent().putExtra("bylocation", true).putExtra("lat", 37.7).putExtra("lng", -122.3);
		assertEquals(Arrays.asList("Anna Example"), names(openList(byPoint)));
	}

	/** Taps the list's name at position and opens the detail screen that it starts. */
	private static OffenderDetailActivity openDetail(int position) throws Exception {
		// Each call opens a fresh list for 100 Main St, whose rows are John Sample and then Rick
		// Placeholder.
		OffenderListActivity list = openList(byAddress("100 Main St"));
		shadowOf(list.getListView()).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		OffenderDetailActivity detail = Robolectric.buildActivity(OffenderDetailActivity.class, intent).setup().get();
		ImageView photo = detail.findViewById(R.id.detail_photo);
		// Returns once the photo view holds a drawable or an error dialog shows, so a failed fetch
		// ends the wait rather than running into the 20-second timeout.
		StandIn.await(() -> photo.getDrawable() != null || StandIn.dialogMessage() != null);
		return detail;
	}

	@Test
	public void detailFillsEveryFieldAndThePhoto() throws Exception {
		OffenderDetailActivity detail = openDetail(0);
		// views and shown are parallel arrays: index i pairs a TextView id with the text that view
		// must hold.
		int[] views = {R.id.detail_name, R.id.detail_street, R.id.detail_city, R.id.detail_state, R.id.detail_zip,
				R.id.detail_gender, R.id.detail_race, R.id.detail_hair, R.id.detail_eyes, R.id.detail_height,
				R.id.detail_weight, R.id.detail_dob, R.id.detail_designation, R.id.detail_scars, R.id.detail_offense,
				R.id.detail_aliases};
		String[] shown = {"John Sample", "100 Main St", "Springfield", "IL", "62701", "Male", "White", "Brown", "Blue",
				"5 ft 10 in", "180 lbs", "01/02/1960", "Sexual Predator", "Tattoo on left arm", "Sample offense one",
				"Johnny Sample"};
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], ((TextView) detail.findViewById(views[i])).getText().toString());
		}
		ImageView photo = detail.findViewById(R.id.detail_photo);
		// A drawable that was not made from no_photo means the linked photo was loaded.
		assertNotEquals(R.drawable.no_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());

		// The second record must fall back to the no_photo drawable.
		ImageView none = openDetail(1).findViewById(R.id.detail_photo);
		assertEquals(R.drawable.no_photo, shadowOf(none.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mapMarksTheAddressAndNamesTheTappedMarker() throws Exception {
		OffenderDetailActivity detail = openDetail(0);
		detail.findViewById(R.id.detail_map_btn).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		OffenderMapActivity map = Robolectric.buildActivity(OffenderMapActivity.class, intent).setup().get();
		MapView mapView = map.findViewById(R.id.pure_map);
		StandIn.await(() -> !mapView.getOverlays().isEmpty() || StandIn.dialogMessage() != null);
		// A single overlay holds the marker for the geocoded address.
		assertEquals(1, mapView.getOverlays().size());
		// The centre is checked in microdegrees, 39.799 and -89.644 degrees, with a tolerance of 1
		// unit.
		assertEquals(39799000, mapView.getMapCenter().getLatitudeE6(), 1);
		assertEquals(-89644000, mapView.getMapCenter().getLongitudeE6(), 1);

		mapView.draw(new Canvas());
		// The map is centred on the marker's point, so a tap at the view's centre lands inside the
		// marker bounds, and ItemizedOverlay.onTap passes its index on, which leads to the name
		// toast.
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		assertEquals("John Sample", ShadowToast.getTextOfLatestToast());
	}

	private static void tap(View view, float x, float y) {
		// Down and then up at the same point, 50 ms apart, make a single tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
