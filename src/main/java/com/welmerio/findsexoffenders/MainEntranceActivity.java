/*
 * Shows the start screen with four ways in: open a web page, search around the current location,
 * search by a picked contact's postal address, or type an address in AddressEnterActivity. For a
 * location search the activity registers with MLocationManager as a LocationUserInterface, shows a
 * locating dialog and sets waitingForLocation. OnLocationChanged later stores the fix and calls
 * searchByLocation, which launches OffenderListActivity with the coordinates and closes the
 * dialog. Cancelling the dialog only clears the flag, so later fixes still refresh mLocation for
 * the next tap. onDestroy unregisters and tears down DataSingleton.
 */
package com.welmerio.findsexoffenders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.welmerio.findsexoffenders.adlistener.COFAdListener;
import com.welmerio.findsexoffenders.data.DataSingleton;
import com.welmerio.findsexoffenders.locating.LocationUserInterface;
import com.welmerio.findsexoffenders.locating.MLocationManager;

public class MainEntranceActivity extends Activity implements LocationUserInterface, AdListener {
	/**
	 * LOCATING_DIALOG below is a dialog id, checked only in onCreateDialog, so its numbering is
	 * separate from this request code.
	 */
	private static final int PICK_CONTACT_REQUEST = 1;  // The request code
	private static final int LOCATING_DIALOG 	= 2;

	private static final String weburl = "http://apps.example/moredroidapps";
	
	/**
	 * True while a tap on the location option waits for a fix; OnLocationChanged starts the search
	 * only while it is set, and both searchByLocation and a cancelled locating dialog clear it.
	 */
	private boolean waitingForLocation = false;
	/**
	 * Lets the arrival toast appear once per activity instance.
	 */
	private boolean hasNewLocation = false;
	
    private ImageView byCurrLocation;
    private ImageView byPickContact; 
    private ImageView byEnter;
    private ImageView moreApp;
    
    private AlertDialog loadDlg;
    private AdView mAd;
    
    /**
     * Latest fix delivered by MLocationManager; it is null until the first one arrives, and that
     * decides whether a tap searches at once or waits.
     */
    private Location mLocation;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_entrance_activity);
        
        // fixed screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // AdMob
    	mAd = (AdView)findViewById(R.id.adv_main);
    	mAd.setAdListener(new COFAdListener());
    	// AdMob End
        
        moreApp = (ImageView)findViewById(R.id.list_more_app);
        moreApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
				MainEntranceActivity.this.startActivity(myIntent); 
        }});
        
        byCurrLocation = (ImageView)findViewById(R.id.list_by_curent_location);
        byCurrLocation.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
            	// Without a cached fix, the tap registers for updates, shows the locating dialog
            	// and flags the wait, so the next OnLocationChanged launches the search.
            	if (mLocation == null)
            	{
            		MLocationManager.getInstance().registerLocationUser(MainEntranceActivity.this, MainEntranceActivity.this);
            		showDialog(LOCATING_DIALOG);
            		waitingForLocation = true;
            	}
            	else
            	{
            		searchByLocation();
            	}
        }});
        
        byPickContact = (ImageView)findViewById(R.id.list_by_pick_contact);
        byPickContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        // ACTION_PICK on the contacts people URI lets the user choose one contact; the
		        // chosen row's URI comes back in onActivityResult under PICK_CONTACT_REQUEST.
		        Intent it = new Intent(Intent.ACTION_PICK);
		        it.setData(Uri.parse("content://contacts/people/"));
		        startActivityForResult(it, PICK_CONTACT_REQUEST);
        }});
        
        byEnter = (ImageView)findViewById(R.id.list_by_enter_address);
        byEnter.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
            	Intent it = new Intent(MainEntranceActivity.this,AddressEnterActivity.class);
            	MainEntranceActivity.this.startActivity(it);
			}
		});
        // NOTE:
        // make sure the singleton is initialized
        DataSingleton.getInstance();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the request went well (OK) and the request was PICK_CONTACT_REQUEST
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_CONTACT_REQUEST) {
            // Query the picked contact
            Uri contactUri = data.getData();
            // The picked contact's row supplies its _ID, which then selects that person's postal
            // entries from the contact methods table.
            Cursor cursor = getContentResolver().query(contactUri, 
                    null, null,null,null);
            int personID = cursor.getColumnIndexOrThrow(Contacts.People._ID);
            if (cursor.moveToFirst()) 
            {
                // Look up the contact's postal address
            	String id = cursor.getString(personID);
            	final String where = Contacts.ContactMethods.PERSON_ID + " == " 
            		   + id 
            		   + " AND " + Contacts.ContactMethods.KIND + " == " + Contacts.KIND_POSTAL;
            	Cursor  cursor1 = getContentResolver().query(
            			Contacts.ContactMethods.CONTENT_URI,
            			null,
            			where,
            			null,
            			null); 
            	int postalAddress = cursor1.getColumnIndexOrThrow(Contacts.ContactMethods.DATA);
            	// Only the first postal address is used, and the whole address goes in the street
            	// extra with empty city and zip; a contact with no postal entry starts no search
            	// and shows nothing.
            	if (cursor1.moveToFirst())
            	{
            		String address = cursor1.getString(postalAddress);
            		Toast.makeText(this, "Searching - " + address, Toast.LENGTH_LONG).show();
            		
                	Intent it = new Intent(this,OffenderListActivity.class);
                	it.putExtra("bylocation",false);
                	it.putExtra("street",address);
                	it.putExtra("city",  "");
                	it.putExtra("zip",   "");
        	        startActivity(it);
            	}
            	// The inner cursor is closed before the outer one, whether or not an address was
            	// found.
            	cursor1.close();
            }
            cursor.close();
        }
    }
    
    @Override
	public void onDestroy()
	{
    	try {
    		// Unregisters this activity from MLocationManager and destructs DataSingleton; any
    		// exception from either call is swallowed, so super.onDestroy below is still reached.
    		MLocationManager.getInstance().unRegisterLocationUser(this);
    		
    		DataSingleton.getInstance().Destruct();
    	}
    	catch (Exception ex)
    	{
    		
    	}
    	// must be last line
    	super.onDestroy();
	}
    
   
    // access asynchronously
    private void cancelSearchByLocation()
    {
    	// Called when the locating dialog is cancelled; later fixes still update mLocation but no
    	// longer open the list.
    	waitingForLocation = false;
    }
    private void searchByLocation()
    {
    	// Cleared first so further fixes arriving through OnLocationChanged do not launch a second
    	// list screen.
    	waitingForLocation = false;
    	
    	Intent it = new Intent(this,OffenderListActivity.class);
        it.putExtra("bylocation",true);
        // Coordinates go out as the lat and lng extras alongside bylocation true; with no fix,
        // both are sent as 0.
        if (mLocation != null)
        {
	        it.putExtra("lat",mLocation.getLatitude());
	        it.putExtra("lng",mLocation.getLongitude());
        }
        else
        {
	        it.putExtra("lat",0);
	        it.putExtra("lng",0);
        }
        startActivity(it);
        
        // Closes the locating dialog when a fix arrived while it was showing; a search started
        // from a cached fix finds it not showing.
        if (loadDlg != null && loadDlg.isShowing())
		{
			loadDlg.dismiss();
		}

    }
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dlg = null;
    	switch (id) {
        case LOCATING_DIALOG:
        	// Built once by the platform and then reused; the dialog has only the locating_dialog
        	// view and no buttons, so cancelling it with back is the way out.
        	LayoutInflater loadinflator = LayoutInflater.from(MainEntranceActivity.this); 
			View loadview = loadinflator.inflate(R.layout.locating_dialog, null);
        	
        	/* @formatter:off */
        	loadDlg = new AlertDialog.Builder(MainEntranceActivity.this)
        		.setView(loadview).create();
        	loadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelSearchByLocation();
				}
        	});
        	
        	dlg = loadDlg;
        	break;
        }
		return dlg;
    
    }
	@Override
	public void OnLocationChanged(Location location) {
		// access asynchronously, could be wrong
		// The toast appears only for the first fix in this activity's lifetime. Every fix still
		// replaces mLocation.
		if (!hasNewLocation)
		{
			// show only one time
			Toast.makeText(this,String.format("New Location Arrived - %.3f,%.3f",location.getLatitude(),location.getLongitude()), Toast.LENGTH_SHORT).show();
			hasNewLocation = true;
		}
		mLocation = location;
        // A tap still waiting for a fix launches the search with this one straight away.
        if (waitingForLocation)
        {
        	searchByLocation();
        }
	}

	@Override
	public void OnLocationError(int errorMsgCode) {
		// Only the error code is shown; a waiting tap keeps waiting and its locating dialog stays
		// open.
		Toast.makeText(this,String.format("Location Error - %d",errorMsgCode), Toast.LENGTH_LONG).show();
	}

	/**
	 * Older cached fixes are ignored; only OnLocationChanged updates mLocation.
	 */
	@Override
	public void OnOldLocation(long fixTime, Location location) {

		
	}

	/**
	 * Empty ad callbacks; the ad view's listener set in onCreate is a separate COFAdListener
	 * object.
	 */
	@Override
	public void onFailedToReceiveAd(AdView arg0) 
	{
		
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) 
	{

		
	}

	@Override
	public void onReceiveAd(AdView arg0) 
	{

		
	}

	@Override
	public void onReceiveRefreshedAd(AdView arg0) 
	{

		
	}
}
