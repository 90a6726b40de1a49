/*
 * Holds one search-result entry: its detail page link and listed name.
 */
package com.welmerio.findsexoffenders.data;

public class SingleOffenderRecord
{
	public String mDetailURL = "";
	public String mName = "";
}
