/*
 * Feeds CriminalCheckParser small HTML pages written to temporary files and opened through file:
 * URIs, so parsing is checked without a network. The search test shows which result cells become
 * records. The detail tests show how labelled cells and the linked photo fill a
 * SingleOffenderDetail, and that a page without the results block throws.
 */
package com.welmerio.findsexoffenders.data;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class CriminalCheckParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes html as UTF-8 to a new temp file and returns its file URI, which the parser opens as
	 * it would a web address.
	 */
	private String page(String html) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toString();
	}

	@Test
	public void searchKeepsResultCellsWithALink() throws Exception {
		String url = page("<table><tr>"
				+ "<td class=\"srch_results\"><a class=\"resultlink\" href=\"http://site/d?id=1\">Ann</a></td>"
				+ "<td class=\"srch_results\">no link</td>"
				+ "<th class=\"srch_results\"><a class=\"resultlink\" href=\"http://site/d?id=2\">Bob</a></th>"
				+ "</tr></table>");
		ArrayList<SingleOffenderRecord> records = CriminalCheckParser.parseSearchResult(url);
		// Of the three cells only the td with a resultlink anchor counts. The td without a link
		// and the th are both skipped.
		assertEquals(1, records.size());
		assertEquals("Ann", records.get(0).mName);
		assertEquals("http://site/d?id=1", records.get(0).mDetailURL);
	}

	@Test
	public void detailReadsLabelledCellsAndTheLinkedPhoto() throws Exception {
		SingleOffenderRecord record = new SingleOffenderRecord();
		record.mName = "Ann";
		// The img inside an anchor gives the photo URL through its src. A link with no image and a
		// cell with no font label add nothing.
		record.mDetailURL = page("<div id=\"details_results\"><table><tr>"
				+ "<td><a href=\"http://site/p\"><img src=\"http://site/p.png\"></a></td>"
				+ "<td><a href=\"http://site/other\">no image</a></td>"
				+ "<td><font>City</font> Springfield</td><td>no label</td><td><font>Hair</font> Brown</td>"
				+ "</tr></table></div>");
		SingleOffenderDetail detail = CriminalCheckParser.parseDetail(record);
		// The name comes from the record passed in, not from the page.
		assertEquals("Ann", detail.mName);
		assertEquals("Springfield", detail.mCity);
		assertEquals("Brown", detail.mHair);
		assertEquals("http://site/p.png", detail.mPhotoURL);
	}

	@Test(expected = Exception.class)
	public void detailWithoutResultsFails() throws Exception {
		SingleOffenderRecord record = new SingleOffenderRecord();
		// The page has no details_results block, so parseDetail must throw.
		record.mDetailURL = page("<p>Not found</p>");
		CriminalCheckParser.parseDetail(record);
	}
}
