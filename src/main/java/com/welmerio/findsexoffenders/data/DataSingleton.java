/*
 * Holds one lazily created, process-wide object with debug settings, the search address template
 * and the current list of search records shared between callers.
 */
package com.welmerio.findsexoffenders.data;

import java.util.ArrayList;

public class DataSingleton {

	private static DataSingleton instance = null;
	public static final boolean useLA = false;
	public boolean isDebug = false;
	
	public String debugSearchUrl = "http://debug-search.example/search.html";
	public String searchFormatUrl = "http://search.criminalcheck.com/PDsearch.php?p1=%s&type=zip&input=grp_sxo_zip";
	public ArrayList<SingleOffenderRecord> lists = new ArrayList<SingleOffenderRecord>();

	public static DataSingleton getInstance() {
		if (instance == null)
			instance = new DataSingleton();
		return instance;
	}
	
	/**
	 * Clearing the static reference makes the next getInstance build a fresh object with default
	 * fields.
	 */
	public void Destruct(){
		instance = null;
	}
}
