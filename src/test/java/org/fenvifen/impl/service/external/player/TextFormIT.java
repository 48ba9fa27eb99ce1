/*
 * Exercises the text form of the player requests, where GET answers carry comma-separated data and
 * in-game tables travel in the string codec.
 */
package org.fenvifen.impl.service.external.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.fenvifen.games.demonstrator.ChatMessageBroadcast;
import org.fenvifen.games.demonstrator.string.CustomTypesImpl;
import org.fenvifen.impl.connector.http.FelixHarness;
import org.junit.Rule;
import org.junit.Test;

public class TextFormIT {

	@Rule
	public FelixHarness platform = new FelixHarness();

	@Test
	public void lobbyAsText() throws Exception {
		short ann = platform.login("ann");
		short bob = platform.login("b%2Cob");
		platform.get("from=2&mode=Create&sID=" + ann + "&minActors=1&maxActors=3");
		platform.get("from=2&mode=Join&sID=" + bob + "&aIID=1");
		// The comma in bob's name stays percent-encoded in the lobby list, so it cannot be read as
		// a field separator.
		assertEquals("data=1,1,2,3,ann,1,b%2Cob,2", platform.get("from=2&mode=Lobby&sID=" + bob));
	}

	@Test
	public void broadcastChatInTextReachesTheOtherPlayer() throws Exception {
		short ann = platform.login("ann");
		short bob = platform.login("bob");
		platform.get("from=2&mode=Create&sID=" + ann + "&minActors=1&maxActors=3");
		platform.get("from=2&mode=Join&sID=" + bob + "&aIID=1");
		// The first InGame poll with empty data returns ann's queued events joined by '|': two
		// code-1 events with names, then a code-5 event from aSID 2 with its table.
		assertEquals("data=1,1,ann|1,2,bob|5,2,1:2,0,0,bob", platform.get("from=2&mode=InGame&aSID=1&data="));
		platform.get("from=2&mode=InGame&aSID=2&data=");

		String text = "hi; all, a:b|c=d&e f";
		// The text is URL-encoded inside the table entry, and the whole data value is encoded
		// again for the query.
		String data = "5:0," + URLEncoder.encode(text, "UTF-8");
		String own = platform.get("from=2&mode=InGame&aSID=1&data=" + URLEncoder.encode(data, "UTF-8"));
		assertTrue(own, own.startsWith("data=5,1,5:1,"));

		String answer = platform.get("from=2&mode=InGame&aSID=2&data=");
		assertTrue(answer, answer.startsWith("data=5,1,"));
		// substring(9) skips data=5,1, to reach the encoded table.
		ChatMessageBroadcast chat = (ChatMessageBroadcast) new CustomTypesImpl().decodeData(answer.substring(9)).get("0");
		assertEquals(1, chat.getId());
		assertEquals(text, chat.getTxt());
	}

}
