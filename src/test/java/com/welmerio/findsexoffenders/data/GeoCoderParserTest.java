/*
 * Checks GeoCoderParser against the local server, which StandIn.start sets as the HTTP proxy once
 * for the whole class. A known address gives its zip and a [lat, lng] pair, a point gives the zip
 * of the nearest address, and an unknown place gives null.
 */
package com.welmerio.findsexoffenders.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welmerio.findsexoffenders.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

public class GeoCoderParserTest {
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@Test
	public void placesAnAddressAndAPoint() {
		GeoCoderParser parser = new GeoCoderParser();
		assertEquals("94124", parser.getPostalCodeFromAddress("12 Harbor Rd Bayview zip "));
		assertEquals(Arrays.asList(37.731, -122.384), parser.getGeoPointFromAddress("Bayview, CA, US"));
		// The point is nearest to 100 Main St, whose zip differs from the address looked up before.
		assertEquals("62701", parser.getPostalCodeFromLocation(39.79, -89.64));
	}

	@Test
	public void anUnknownPlaceGivesNull() {
		GeoCoderParser parser = new GeoCoderParser();
		// Both lookups return null for an unknown address rather than throwing.
		assertNull(parser.getPostalCodeFromAddress("1 Nowhere Lane"));
		assertNull(parser.getGeoPointFromAddress("1 Nowhere Lane"));
	}
}
