/*
 * Shows one marker on a map at the geocoded position of an address passed in the intent, with the
 * record's name shown on tap. onCreate sets up the map and ad view, reads street, city, state, zip
 * and name, starts LocationTask and shows a loading dialog. The task tries progressively coarser
 * address strings until GeoCoderParser returns a point, and stores it in lat and lng.
 * onPostExecute then dismisses the loading dialog and either shows the error dialog, which closes
 * the activity, or calls locationDone, which places a PeopleOverlay and centres the map on it.
 */
package com.welmerio.findsexoffenders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.welmerio.findsexoffenders.adlistener.COFAdListener;
import com.welmerio.findsexoffenders.data.GeoCoderParser;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class OffenderMapActivity extends MapActivity implements AdListener {
	private static final int ERROR_DIALOG = 1;
	private static final int LOADING_DIALOG = 2;
	
	private Drawable people;

	private AdView mAd;

	private MapView myMapView;

	private String street;
	private String city;
	private String state;
	private String zip;
	private String name;
	/**
	 * Shown by the error dialog; set in onCreate or by the background task.
	 */
	private String errMsg = "";
	
	/**
	 * Written by LocationTask in degrees, then read by locationDone.
	 */
	private double lat;
	private double lng;

	private AlertDialog loadDlg;
	private LocationTask task;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.pure_map_activity);
		myMapView = (MapView) findViewById(R.id.pure_map);
		myMapView.setBuiltInZoomControls(true);

		mAd = (AdView) findViewById(R.id.adv_map);
		mAd.setAdListener(new COFAdListener());

		try {
			street = getIntent().getStringExtra("street");
			city = getIntent().getStringExtra("city");
			state = getIntent().getStringExtra("state");
			zip = getIntent().getStringExtra("zip");
			name = getIntent().getStringExtra("name");
			// The task starts before the loading dialog is shown, but its onPostExecute is posted
			// to the main thread and so runs after onCreate returns, by which time loadDlg exists.
			getLocation();
			showDialog(LOADING_DIALOG);
		} catch (Exception e) {
			// A failure while reading extras or starting the task shows the error dialog in place
			// of the loading one.
			errMsg = "Record error.\n" + e.toString();
			showDialog(ERROR_DIALOG);
		}
	}

	private void getLocation() {
		task = new LocationTask();
		task.execute("");
	}

	private void locationDone() {
		people = getResources().getDrawable(R.drawable.marker);
		// The map takes integer microdegrees: 40.7 becomes 40700000 and -74.0 becomes -74000000,
		// and the cast drops any finer fraction.
		int latE6 = (int) (lat * 1E6);
		int lngE6 = (int) (lng * 1E6);
		GeoPoint point = new GeoPoint(latE6, lngE6);
		// Clearing first leaves exactly one marker on the map.
		myMapView.getOverlays().clear();
		myMapView.getOverlays().add(new PeopleOverlay(this, people, point, 0));
		myMapView.getController().animateTo(point);
		myMapView.setSatellite(false);
		// Requests a redraw so the new overlay appears.
		myMapView.invalidate();
	}

	/**
	 * Refreshes the reused error dialog with the current errMsg each time it is shown.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ERROR_DIALOG:
			((AlertDialog) dialog).setMessage(errMsg);
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ERROR_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle("An Error Occured!")
					.setMessage(errMsg)
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							}).create();
			break;
		case LOADING_DIALOG:
			final View loadingView = LayoutInflater.from(this).inflate(
					R.layout.loading_dialog, null);
			// Kept in a field so onPostExecute can dismiss it.
			loadDlg = new AlertDialog.Builder(this).setView(loadingView)
					.create();
			// Cancelling stops the task and closes the activity.
			loadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
					finish();
				}
			});
			dialog = loadDlg;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Stores the found point in lat and lng and reports through successful and errMsg; the Long
	 * result is always null.
	 */
	private class LocationTask extends AsyncTask<String, Integer, Long> {
		private boolean successful = false;

		@Override
		protected Long doInBackground(String... params) {
			// Each of up to five passes tries the full address, then city and state, then the zip
			// alone. The first non-null point sets lat from index 0 and lng from index 1 and
			// breaks out of the whole loop, while a null or an exception in one try moves on to
			// the next. For example, if the full address fails and the city query returns [40.7,
			// -74.0], the task ends on pass one with those values.
			for (int retryI = 0; retryI < 5; retryI++) {
				try {
					String locationName = street + ", " + city + ", " + state
							+ ", US";
					try {
						GeoCoderParser gcp = new GeoCoderParser();
						ArrayList<Double> gp = gcp.getGeoPointFromAddress(locationName);
						if (gp != null) {
							lat = gp.get(0);
							lng = gp.get(1);
							successful = true;
							break;
						} else {
							successful = false;
						}
					} catch (Exception e) {
						successful = false;
					}
					// try city and state again
					locationName = city + ", " + state + ", US";
					try {
						GeoCoderParser gcp = new GeoCoderParser();
						ArrayList<Double> gp = gcp.getGeoPointFromAddress(locationName);
						if (gp != null) {
							lat = gp.get(0);
							lng = gp.get(1);
							successful = true;
							break;
						} else {
							successful = false;
						}
					} catch (Exception e) {
						successful = false;
					}
					//last step, try zip
					locationName = " zip " + zip;
					try {
						GeoCoderParser gcp = new GeoCoderParser();
						ArrayList<Double> gp = gcp.getGeoPointFromAddress(locationName);
						if (gp != null) {
							lat = gp.get(0);
							lng = gp.get(1);
							successful = true;
							break;
						} else {
							successful = false;
						}
					} catch (Exception e) {
						successful = false;
					}
					// All three strings missed in this pass; the message stays if the remaining
					// passes miss too.
					successful = false;
					errMsg = "Cannot recognize this address.";
				} catch (Exception e) {
					successful = false;
					errMsg = "Google Map Error:\n" + e.getMessage();
				} 
			}
			return null;
		}

		/**
		 * Runs on the main thread: removes the loading dialog, then shows the error or places the
		 * marker.
		 */
		protected void onPostExecute(Long result) {
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if (!successful) {
				showDialog(ERROR_DIALOG);
			} else {
				locationDone();
			}
		}
	}

	/**
	 * Required by MapActivity; false because the map shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Holds a single item at the given point, drawn with the marker drawable.
	 */
	private class PeopleOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public PeopleOverlay(MapActivity handle, Drawable marker, GeoPoint pos,
				double dis) {
			super(marker);
			this.marker = marker;
			items.add(new OverlayItem(pos, "Me", "Me"));
			// populate() has to run after the item is in the list, since it builds the overlay
			// from size() and createItem().
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return (items.get(i));
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Centres the marker's bounds on its point; because this runs after super.draw, the
			// change applies from the next draw on.
			boundCenter(marker);
		}

		@Override
		protected boolean onTap(int i) {
			// A tap on the marker shows the record's name, and returning true consumes the tap.
			Toast.makeText(OffenderMapActivity.this, name, Toast.LENGTH_LONG)
					.show();
			return (true);
		}
		
		/**
		 * Item count read by populate(); always one here.
		 */
		public int size() {
			return (items.size());
		}
	}

	/**
	 * AdListener callbacks; each is empty, so ad events change nothing on this screen.
	 */
	public void onFailedToReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}

	public void onReceiveAd(AdView adView) {
	}

	public void onReceiveRefreshedAd(AdView adView) {
	}
}
