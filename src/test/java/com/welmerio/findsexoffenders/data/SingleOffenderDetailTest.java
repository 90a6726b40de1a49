/*
 * Checks SingleOffenderDetail.parseAttributes, which takes a label and the cell text, drops the
 * label from the front and stores the trimmed rest in the field that label selects, or leaves that
 * field at "N/A".
 */
package com.welmerio.findsexoffenders.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SingleOffenderDetailTest {
	@Test
	public void aliasLabelsFillTheSameFields() {
		SingleOffenderDetail detail = new SingleOffenderDetail();
		// Several labels map to the same field, such as "Address" to mStreet. A line break and
		// outer spaces around the value are trimmed, and the padded " Alias " label still matches.
		detail.parseAttributes("Address", "Address 1 Main St");
		detail.parseAttributes("Eyes", "Eyes\r\n Green ");
		detail.parseAttributes("Scars, Marks & Tattoos", "Scars, Marks & Tattoos Scar");
		detail.parseAttributes("Crime Description", "Crime Description Theft");
		detail.parseAttributes(" Alias ", "Alias Al");
		assertEquals("1 Main St", detail.mStreet);
		assertEquals("Green", detail.mEyes);
		assertEquals("Scar", detail.mScars);
		assertEquals("Theft", detail.mCrimeDescription);
		assertEquals("Al", detail.mAliases);
	}

	@Test
	public void emptyShortOrUnknownValuesKeepNA() {
		SingleOffenderDetail detail = new SingleOffenderDetail();
		// None of these fields is set: an empty value after the label, text too short to hold the
		// label, an unknown label, and a label with a newline inside it.
		detail.parseAttributes("City", "City \n ");
		detail.parseAttributes("Race", "R");
		detail.parseAttributes("Shoe Size", "Shoe Size 10");
		detail.parseAttributes("Hair\nColor", "Hair Color Red");
		assertEquals("N/A", detail.mCity);
		assertEquals("N/A", detail.mRace);
		assertEquals("N/A", detail.mHair);
	}
}
