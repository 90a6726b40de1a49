/*
 * Shows the full record of one offender taken from the shared list in DataSingleton, chosen by the
 * selection index in the launching intent. onCreate picks the record, shows a loading dialog and
 * starts DetailTask. On a background thread the task parses the detail with CriminalCheckParser
 * and downloads the photo; onPostExecute then closes the dialog and either fills the views through
 * getDone or shows the error dialog. The task writes detail, offenderPhoto and errMsg, which the
 * UI thread reads after it finishes. A button opens OffenderMapActivity with the loaded address
 * and name.
 */
package com.welmerio.findsexoffenders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.welmerio.findsexoffenders.adlistener.COFAdListener;
import com.welmerio.findsexoffenders.data.CriminalCheckParser;
import com.welmerio.findsexoffenders.data.DataSingleton;
import com.welmerio.findsexoffenders.data.SingleOffenderDetail;
import com.welmerio.findsexoffenders.data.SingleOffenderRecord;

import java.io.InputStream;
import java.net.URL;

/**
 * Activity to show individual sex offender detail.
 */
public class OffenderDetailActivity extends Activity implements AdListener{	
	/**
	 * Dialog ids; the error dialog's text comes from errMsg, which onPrepareDialog copies in
	 * before each showing.
	 */
	private static final int ERROR_DIALOG 	= 1;
	private static final int LOADING_DIALOG 	= 2;
	
	private String errMsg 				= "";
	
	/**
	 * Both start as empty objects; rcd is replaced by the chosen list entry and detail by the
	 * parsed result.
	 */
	private SingleOffenderDetail detail = new SingleOffenderDetail();
	private SingleOffenderRecord rcd    = new SingleOffenderRecord();
	
	/**
	 * Stays null when the download fails, and getDone then substitutes the no_photo drawable.
	 */
	private Drawable offenderPhoto;
	
    private AlertDialog loadDlg;
    private AdView mAd;
    
    private Button mapBtn;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offender_detail);
        mAd = (AdView)findViewById(R.id.adv_off_detail);
    	mAd.setAdListener(new COFAdListener());
    	
    	mapBtn = (Button)findViewById(R.id.detail_map_btn);
    	mapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	// Sends whatever detail holds at tap time; before the task finishes, that is the
            	// empty initial object.
            	Intent it = new Intent(OffenderDetailActivity.this,OffenderMapActivity.class);
            	it.putExtra("street",   detail.mStreet);
            	it.putExtra("city",     detail.mCity);
            	it.putExtra("state",    detail.mState);
            	it.putExtra("zip",      detail.mZip);
            	it.putExtra("name",     detail.mName);
            	OffenderDetailActivity.this.startActivity(it);
				
			}});
        // -1 is the default when the launching intent has no selection extra, and it leads
        // straight to the error dialog.
        int selection = getIntent().getIntExtra("selection",-1);
		if (selection == -1)
    	{
    		errMsg = "No details found!";
    		OffenderDetailActivity.this.showDialog(ERROR_DIALOG);
    		
    	}
		else
		{
			try
			{
				// An index outside the shared list throws here; the error dialog shows the
				// exception text, and the return skips the loading dialog and the task.
				rcd = DataSingleton.getInstance().lists.get(selection);
			}
			catch (Exception ex)
			{
				errMsg = "Internal Error.\n" + ex.toString();
				OffenderDetailActivity.this.showDialog(ERROR_DIALOG);
				return;
			}
			
			showDialog(LOADING_DIALOG);
			
			getDetail();
		}
    }

	private void getDetail()
	{
		// Kept in a field so the loading dialog's cancel handler can stop it.
		task = new DetailTask();
		task.execute("");
	}

    private void getDone()
    {
    	// set headpicture
    	ImageView photo = (ImageView)findViewById(R.id.detail_photo);
    	if (offenderPhoto == null)
    	{
    		// Placeholder used when no photo was fetched.
    		offenderPhoto = this.getResources().getDrawable(R.drawable.no_photo);
    	}
    	photo.setImageDrawable(offenderPhoto);
    	    	
		// set others
    	
    	TextView name = (TextView)findViewById(R.id.detail_name);
    	name.setText(detail.mName);
    	
    	TextView street = (TextView)findViewById(R.id.detail_street);
    	street.setText(detail.mStreet);
    	
    	TextView city = (TextView)findViewById(R.id.detail_city);
    	city.setText(detail.mCity);
    	
    	TextView state = (TextView)findViewById(R.id.detail_state);
    	state.setText(detail.mState);
    	TextView zip = (TextView)findViewById(R.id.detail_zip);
    	zip.setText(detail.mZip);
    	
    	TextView gender = (TextView)findViewById(R.id.detail_gender);
    	gender.setText(detail.mGender);
    	
    	TextView race = (TextView)findViewById(R.id.detail_race);
    	race.setText(detail.mRace);
    	
    	TextView hair = (TextView)findViewById(R.id.detail_hair);
    	hair.setText(detail.mHair);
    	
    	TextView eyes = (TextView)findViewById(R.id.detail_eyes);
    	eyes.setText(detail.mEyes);
    	
    	TextView height = (TextView)findViewById(R.id.detail_height);
    	height.setText(detail.mHeight);
    	
    	TextView weight = (TextView)findViewById(R.id.detail_weight);
    	weight.setText(detail.mWeight);
    	
    	TextView dob = (TextView)findViewById(R.id.detail_dob);
    	dob.setText(detail.mDOB);
    	
    	TextView offense = (TextView)findViewById(R.id.detail_offense);
    	offense.setText(detail.mCrimeDescription);
    	
    	TextView designation = (TextView)findViewById(R.id.detail_designation);
    	designation.setText(detail.mDesignation);
    	
    	TextView scars = (TextView)findViewById(R.id.detail_scars);
    	scars.setText(detail.mScars);
    	
    	TextView aliases = (TextView)findViewById(R.id.detail_aliases);
    	aliases.setText(detail.mAliases);
    }
    
    @Override
    protected void onPrepareDialog(int id,Dialog dlg)
    {
         // The platform calls onCreateDialog only once per id, so the cached error dialog would
         // keep its first message; here it is refreshed from errMsg before every showing.
         switch (id) {
         case ERROR_DIALOG:
              ((AlertDialog)dlg).setMessage(errMsg);
              break;
         }
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dlg = null;
    	switch (id) {
        // Returns directly, so there is no fall-through into the loading case; both Close and
        // cancel finish the activity.
        case ERROR_DIALOG:
        	/* @formatter:off */
        	return new AlertDialog.Builder(OffenderDetailActivity.this)
                .setTitle("An Error Occured!")
                .setMessage(errMsg)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int whichButton) {

                    	// close parent
                    	OffenderDetailActivity.this.finish();
                    }
                })
               .setOnCancelListener(new DialogInterface.OnCancelListener()
               {
            	   @Override
				public void onCancel(DialogInterface dialog)
            	   {
            		   OffenderDetailActivity.this.finish();
            	   }
               })
               .create(); 
        	/* @formatter:on */
        case LOADING_DIALOG:
        	LayoutInflater loadinflator = LayoutInflater.from(OffenderDetailActivity.this); 
			View loadview = loadinflator.inflate(R.layout.loading_dialog, null);
        	
        	/* @formatter:off */
        	loadDlg = new AlertDialog.Builder(OffenderDetailActivity.this)
        		.setView(loadview).create();
        	// Backing out while loading cancels the task, so onPostExecute does not run, and closes
        	// the screen.
        	loadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
					OffenderDetailActivity.this.finish();
				}
        	});
        	
        	dlg = loadDlg;
        	break;
        }
		return dlg;
    
    }
    
    private DetailTask task;
    
	private class DetailTask extends AsyncTask<String, Integer, Long> {
		private boolean successful = false;

		@Override
		protected Long doInBackground(
				String... params) {
			// Five attempts: if every call to parseDetail throws, errCount climbs from 0 to 5,
			// successful stays false and errMsg keeps the last failure's message.
			int STEP_SUM	  	= 5;

			{
				// retry the fetch up to STEP_SUM times
				int errCount 		= 0;
				while (errCount < STEP_SUM)
				{
					try {
						detail = CriminalCheckParser.parseDetail(rcd);
				    	// Photo problems such as a bad URL, a network failure or an undecodable
				    	// image are swallowed, so a parsed text detail still counts as a success
				    	// without a photo.
				    	try
				    	{
				    		String urlpath = detail.mPhotoURL;
				    		URL u = new URL(urlpath);
				    		try (InputStream in = u.openStream())
				    		{
				    			offenderPhoto = Drawable.createFromStream(in,urlpath);
				    		}
				    	}
				    	catch (Exception ee)
				    	{
				    	}
						// SET SUCCESS
						successful = true;
						// Leaves the loop after the first parse that does not throw.
						break;
					} catch (Exception e) {
						
						successful = false;
						errMsg = "Detail Fetch Error:\n" + e.getMessage();
						errCount++;
					}
				}

			}
			
			
			// The return value is unused; the outcome reaches onPostExecute through the successful
			// field.
			return null;
		}
		
		/** The system calls this to perform work in the UI thread and delivers
		the result from doInBackground() */
		@Override
		protected void onPostExecute(Long result) {
			// dismiss load
			if (loadDlg != null && loadDlg.isShowing())
			{
				loadDlg.dismiss();
			}
			// set ready
			if (successful == false)
			{
				// On failure the error dialog shows the last errMsg; its Close button and cancel
				// both finish this screen.
				OffenderDetailActivity.this.showDialog(ERROR_DIALOG);
			}
			else
			{
				// Runs on the UI thread after the background work, so the views are filled from
				// the detail and photo it stored.
				getDone();  
			}
	       
		}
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
