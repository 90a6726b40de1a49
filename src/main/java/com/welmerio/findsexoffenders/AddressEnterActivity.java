/*
 * Collects a street, city and zip typed by the user. When at least one is filled in, it opens
 * OffenderListActivity for an address search with bylocation false. When all three are empty it
 * shows a managed alert instead. The ad view's listener is a separate COFAdListener object, so the
 * ad callbacks on this class do nothing.
 */
package com.welmerio.findsexoffenders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.welmerio.findsexoffenders.adlistener.COFAdListener;

public class AddressEnterActivity extends Activity implements AdListener{	
	/**
	 * Id passed to showDialog and matched in onCreateDialog; the platform builds this dialog once
	 * and then reuses it for the same id.
	 */
	protected static final int NO_INPUT_DIALOG 	= 1;
    private EditText streetEdit;
    private EditText cityEdit;
    private EditText zipEdit;
    
    private AdView mAd;
    
    private ImageView searchBtn;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_enter);
        
        // AdMob
    	mAd = (AdView)findViewById(R.id.adv_add_etr);
    	mAd.setAdListener(new COFAdListener());
    	// AdMob End
    	
        streetEdit 	= (EditText)findViewById(R.id.edit_street);
        cityEdit 	= (EditText)findViewById(R.id.edit_city);
        zipEdit 	= (EditText)findViewById(R.id.edit_zip);
        
        searchBtn 	= (ImageView)findViewById(R.id.edit_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String street = streetEdit.getEditableText().toString();	
				String city   = cityEdit.getEditableText().toString();
				String zip    = zipEdit.getEditableText().toString();
				
				// Length is checked without trimming, so a field holding only spaces counts as
				// input; with only zip filled, say "12345", the list screen receives empty strings
				// for street and city rather than nulls.
				boolean hasInput = street.length() != 0 || city.length() != 0 || zip.length() != 0;
				if (hasInput)
				{
	            	Intent it = new Intent(AddressEnterActivity.this,OffenderListActivity.class);
	            	it.putExtra("bylocation",false);
	            	it.putExtra("street",street);
	            	it.putExtra("city",  city);
	            	it.putExtra("zip",   zip);
	    	        AddressEnterActivity.this.startActivity(it);

				}
				else
				{
					AddressEnterActivity.this.showDialog(NO_INPUT_DIALOG);
				}
			}});
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {

        // Any other id yields null, which tells the platform there is no dialog for it.
        switch (id) {
        case NO_INPUT_DIALOG:
        	return new AlertDialog.Builder(AddressEnterActivity.this)
                .setTitle("Nothing Entered")
                .setMessage("Please enter one Item at least.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Empty handler: the alert dismisses itself when its button is pressed,
                    // leaving the user on this form.
                    @Override
					public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
               .create();
        }
        
		return null;
    }

	/**
	 * Empty ad callbacks; nothing on this screen reacts to ad loading.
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
