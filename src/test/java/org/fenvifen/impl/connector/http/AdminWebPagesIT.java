/*
 * Reads the admin state page (from=0) before and after two players share a room. It checks that
 * sessions and rooms are listed and that usernames are HTML-escaped.
 */
package org.fenvifen.impl.connector.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class AdminWebPagesIT {

	@Rule
	public FelixHarness platform = new FelixHarness();

	@Test
	public void platformStateListsSessionsAndRooms() throws Exception {
		String page = platform.get("from=0&mode=platformState");
		assertTrue(page, page.contains("Database connection: OK"));
		assertTrue(page, page.contains("No application."));

		short ann = platform.login("ann");
		// The brackets are percent-encoded, so the username holds markup that the page must
		// escape.
		short bob = platform.login("b%3Cob%3E");
		// substring(5) drops the aSID= prefix; the empty aIID in the next call lets Join pick any
		// joinable room.
		String aSID = platform.get("from=2&mode=Create&sID=" + ann + "&minActors=2&maxActors=3").substring(5);
		platform.get("from=2&mode=Join&sID=" + bob + "&aIID=");

		page = platform.get("from=0&mode=platformState");
		assertTrue(page, page.contains("Application 1"));
		assertTrue(page, page.contains("<tr><td>" + ann + "</td><td>1</td><td>ann</td><td>" + aSID + "</td></tr>"));
		assertTrue(page, page.contains("<td>b&lt;ob&gt;</td>"));
		assertTrue(page, page.contains("<tr><td>1</td><td>2</td><td>2</td><td>3</td><td>no</td><td>" + aSID
				+ "</td><td>ann, b&lt;ob&gt;</td></tr>"));
		assertFalse(page, page.contains("<ob>"));
	}

}
