/*
 * Looks up records for the postal code of an entered address or of a position, and lists them by
 * name. onCreate reads either street, city and zip or latitude and longitude from the intent
 * extras. It rejects empty input with an error dialog, and otherwise shows a loading dialog and
 * starts SearchTask. The task resolves a postal code through GeoCoderParser and stores the parsed
 * results in the shared DataSingleton list. Back on the main thread, searchDone fills the list
 * from that list, and a tapped row's index is passed to OffenderDetailActivity. Failures set
 * errMsg and show an error dialog that closes the activity.
 */
package com.welmerio.findsexoffenders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerio.findsexoffenders.data.CriminalCheckParser;
import com.welmerio.findsexoffenders.data.DataSingleton;
import com.welmerio.findsexoffenders.data.GeoCoderParser;

public class OffenderListActivity extends ListActivity {
	/**
	 * Kept so the loading dialog's cancel listener can stop the running search.
	 */
	private SearchTask task;

	private static final int ERROR_DIALOG = 1;
	private static final int LOADING_DIALOG = 2;

	/**
	 * Message for the next error dialog: set before showDialog(ERROR_DIALOG), applied in
	 * onPrepareDialog, and also written by the background task.
	 */
	private String errMsg = "";

	/**
	 * False means lat and lng drive the search; true means the street, city and zip strings do.
	 */
	private boolean byStringInput = false;

	private double lat, lng;
	private String streetStr = "";
	private String cityStr = "";
	private String zipCode = "";

	private AlertDialog loadDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing extras bundle throws here before the flag is assigned, so the catch leaves
			// byStringInput false with zero coordinates and the position check below shows the GPS
			// error.
			byStringInput = !getIntent().getExtras().getBoolean("bylocation");
			if (byStringInput) {
				streetStr = getIntent().getExtras().getString("street");
				cityStr = getIntent().getExtras().getString("city");
				zipCode = getIntent().getExtras().getString("zip");
			} else {
				lat = getIntent().getExtras().getDouble("lat", 0.0);
				lng = getIntent().getExtras().getDouble("lng", 0.0);
			}
		} catch (Exception e) {
			lat = 0.0;
			lng = 0.0;
		}
		// The pair (0.0, 0.0) counts as no fix, whether it came from the extras default or from
		// the catch.
		if (!byStringInput && lat == 0.0 && lng == 0.0) {
			errMsg = "Cannot get location from GPS or Network.";
			showDialog(ERROR_DIALOG);
		} else {
			if (streetStr == null)
				streetStr = "";
			if (cityStr == null)
				cityStr = "";
			if (byStringInput && streetStr.length() == 0
					&& cityStr.length() == 0 && zipCode.length() == 0) {
				errMsg = "No Address Information.";
				showDialog(ERROR_DIALOG);
			} else {
				// showDialog builds the loading dialog at once, so loadDlg is set before the task
				// can report back.
				showDialog(LOADING_DIALOG);
				doSearch();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// The position goes out as "selection", so it is checked against the shared list the
			// rows were built from.
			if (position < 0 || position >= DataSingleton.getInstance().lists.size())
				throw new Exception("Index Error.");
			Intent it = new Intent(this, OffenderDetailActivity.class);
			it.putExtra("selection", position);
			startActivity(it);
		} catch (Exception e) {
			errMsg = "List Error.";
			showDialog(ERROR_DIALOG);
		}
	}

	private void doSearch() {
		task = new SearchTask();
		task.execute("");
	}

	private void searchDone() {
		try {
			// An empty result list goes through the catch, so zero matches show "No Results."
			// instead of an empty screen.
			int cnt = DataSingleton.getInstance().lists.size();
			if (cnt == 0) {
				throw new Exception("N/R");
			}
			// Row i shows the name of record i, keeping list positions equal to indexes in the
			// shared list for onListItemClick.
			String[] names= new String[cnt];
			for(int i = 0; i < cnt; i++){
				names[i] = DataSingleton.getInstance().lists.get(i).mName;
			}
			setListAdapter(new ArrayAdapter<String>(OffenderListActivity.this,
                    android.R.layout.simple_list_item_1, names));
		} catch (Exception e) {
			errMsg = "No Results.";
			showDialog(ERROR_DIALOG);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once and reused, so the message set at creation must be
		// refreshed from errMsg on every showing.
		switch (id) {
		case ERROR_DIALOG:
			((AlertDialog) dialog).setMessage(errMsg);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ERROR_DIALOG:
			// Close and Back both finish the activity, so any error leaves this screen.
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
			// Stored in a field so onPostExecute can dismiss it.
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
	 * Reports its outcome through successful and errMsg rather than the Long result, which is
	 * always null.
	 */
	private class SearchTask extends AsyncTask<String, Integer, Long> {

		private boolean successful = false;

		@Override
		protected Long doInBackground(String... params) {
			// retry the postal code lookup up to 5 times
			for (int retryI = 0; retryI < 5; retryI++) {
				// Only a null postal code loops again; success and exceptions both reach the break
				// at the end of the body, so an exception is not retried. For example, two nulls
				// then "12345" end the loop on the third pass with results fetched for 12345.
				try {
					GeoCoderParser gcp = new GeoCoderParser();
					if (byStringInput) {
						// With street "A", city "B" and zip "C", the query is "A B zip C".
						String fullAdd = streetStr + " " + cityStr + " zip "
								+ zipCode;
						String code = gcp.getPostalCodeFromAddress(fullAdd);
						// Only a null code retries, with the entered zip kept. After five nulls the
						// loop ends with successful false and this message.
						if (code == null) {
							errMsg = "Cannot recognize this address.";
							continue;
						}
						// The geocoded code replaces the typed zip in the search URL.
						zipCode = code;
					} else {
						zipCode = gcp.getPostalCodeFromLocation(lat, lng);
						if (zipCode == null) {
							// Reset to empty before the next pass.
							zipCode = "";
							errMsg = "Cannot recognize this address.";
							continue;
						}
					}
					// The postal code fills the format's placeholder, and the parsed records
					// replace the shared list later read by searchDone and onListItemClick.
					String url = String.format(DataSingleton.getInstance().searchFormatUrl, zipCode);
					DataSingleton.getInstance().lists = CriminalCheckParser
							.parseSearchResult(url);
					successful = true;
				} catch (Exception e) {
					successful = false;
					errMsg = "Parser Error:\n" + e.getMessage();
				}
				break;
			}
			return null;
		}

		/**
		 * Runs on the main thread after the background work: dismisses the loading dialog first,
		 * then shows either the error or the results; exceptions here are caught and dropped.
		 */
		protected void onPostExecute(Long result) {
			try {
				if (loadDlg != null && loadDlg.isShowing()) {
					loadDlg.dismiss();
				}
				if (!successful) {
					showDialog(ERROR_DIALOG);
				} else {
					searchDone();
				}
			} catch (Exception e) {
			}
		}
	}
}
