/*
 * Holds one offender's detail fields, filled one labelled cell at a time through parseAttributes.
 * initSet lists the accepted labels, including alternates such as Hair and Hair Color that feed
 * the same field. Unknown labels are ignored, and fields never seen keep their "N/A" default.
 */
package com.welmerio.findsexoffenders.data;

import java.util.HashSet;

public class SingleOffenderDetail
{
	public String mPhotoURL = "";
	
	public String mName = "";
	public String mStreet = "N/A";
	public String mCity = "N/A";
	public String mState = "N/A";
	public String mZip = "N/A";
	
	public String mGender = "N/A";
	public String mRace = "N/A";
	public String mHair = "N/A";
	public String mEyes = "N/A";
	public String mHeight = "N/A";
	public String mWeight = "N/A";
	public String mDOB = "N/A";
	public String mDesignation = "N/A";
	public String mScars = "N/A";
	public String mCrimeDescription = "N/A";
	public String mAliases = "N/A";	

	public SingleOffenderRecord mRecord = null;
	/**
	 * Accepted labels, matched exactly after trimming; parseAttributes ignores any other label.
	 */
	private  HashSet<String> mSet = new HashSet<String>();
	
	/**
	 * record must be non-null, since its name is copied at once.
	 */
	public SingleOffenderDetail(SingleOffenderRecord record)
	{
		mRecord = record;
		mName = record.mName;
		initSet();
	}
	
	/**
	 * Leaves mRecord null and mName empty.
	 */
	public SingleOffenderDetail()
	{
		initSet();
	}
	
	private void initSet()
	{
		mSet.add("Address 1");
		mSet.add("City");
		mSet.add("State");
		mSet.add("ZIP Code");
		mSet.add("Race");
		mSet.add("Height");
		mSet.add("Weight");
		mSet.add("Date of Birth");
		mSet.add("Hair Color");
		mSet.add("Eye Color");
		mSet.add("Sex");
		mSet.add("Designation");
		mSet.add("Scars / Marks");
		mSet.add("Aliases");
		mSet.add("Offense Description");

		mSet.add("Hair");
		mSet.add("Eyes");		
		mSet.add("Scars, Marks & Tattoos");
		mSet.add("Crime Description");
		
		mSet.add("Address");
		mSet.add("Alias");
		

	}
	
	public void parseAttributes(String name, String text)
	{
		
		// The try covers all parsing, so any exception, such as text shorter than the label, drops
		// only this cell.
		try
		{
			name = name.trim();
			if(mSet.contains(name))
			{
				name = name.replace("\n", "");
				name = name.replace("\r", "");
				
				text = text.trim();
				text = text.replace("\n", "");
				text = text.replace("\r", "");
				
				// The cell text is expected to start with the label, so its first name.length()
				// characters are cut: label "City" with text "City\n Springfield " becomes
				// "Springfield".
				text = text.substring(name.length(), text.length());	
				text = text.trim();
				// An empty value leaves the field at its previous content, so "N/A" survives a
				// blank cell.
				if(text.length() == 0)
					return;
				
				// Alternate labels write the same field, so whichever cell comes later wins.
				if(name.equals("Address 1"))
				{
					mStreet = text;
				}
				else if(name.equals("City"))
				{
					mCity = text;
				}
				else if(name.equals("State"))
				{
					mState = text;
				}
				else if(name.equals("ZIP Code"))
				{
					mZip = text;
				}
				else if(name.equals("Race"))
				{
					mRace = text;
				}
				else if(name.equals("Height"))
				{
					mHeight = text;
				}
				else if(name.equals("Weight"))
				{
					mWeight = text;
				}
				else if(name.equals("Date of Birth"))
				{
					mDOB = text;
				}
				else if(name.equals("Hair Color"))
				{
					mHair = text;	
				}
				else if(name.equals("Eye Color"))
				{
					mEyes = text;
				}
				else if(name.equals("Sex"))
				{
					mGender = text;	
				}
				else if(name.equals("Designation"))
				{
					mDesignation = text;
				}
				else if(name.equals("Scars / Marks"))
				{
					mScars = text;
				}
				else if(name.equals("Aliases"))
				{
					mAliases = text;
				}
				else if(name.equals("Offense Description"))
				{
					mCrimeDescription = text;
				}
				else if(name.equals("Scars, Marks & Tattoos"))
				{
					mScars = text;
				}
				else if(name.equals("Hair"))
				{
					mHair = text;
				}
				
				else if(name.equals("Eyes"))
				{
					mEyes = text;
				}
				
				else if(name.equals("Crime Description"))
				{
					mCrimeDescription = text;
				}
				else if(name.equals("Address"))
				{
					mStreet = text;
				}
				else if(name.equals("Alias"))
				{
					mAliases = text;
				}
			}							
		}
		catch(Exception e)
		{
			
		}
	}
}
