/*
 * Drives the demonstrator through a running platform over HTTP, using a FelixHarness rule for
 * login, requests, posts and polling. Before each test, three players log in and share one room.
 * Each test then sends one game message through the text or the binary servlet and checks both the
 * answer to that request and what other players find when they poll their queued events.
 */
package org.fenvifen.games.demonstrator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.fenvifen.impl.connector.http.FelixHarness;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * ann (aSID 1), bob (aSID 2) and cid (aSID 3) in one room of the demonstrator.
 */
public class DemonstratorIT {

	@Rule
	public FelixHarness platform = new FelixHarness();

	@Before
	public void room() throws Exception {
		// Ann creates the room, which the joins then use as aIID 1; bob and cid become aSIDs 2 and
		// 3 as session ids are handed out from 1 upward.
		short ann = platform.login("ann");
		platform.get("from=2&mode=Create&sID=" + ann + "&minActors=1&maxActors=3");
		platform.get("from=2&mode=Join&sID=" + platform.login("bob") + "&aIID=1");
		platform.get("from=2&mode=Join&sID=" + platform.login("cid") + "&aIID=1");
		// Polling each player drains the NewPlayer events of the joins, so each test starts with
		// empty queues.
		for (int aSID = 1; aSID <= 3; aSID++) {
			platform.poll(aSID);
		}
	}

	/** POST InGame through /fenviFen/Servlet: the game messages among the answered events. */
	private List send(int aSID, Object message) throws Exception {
		return messages(platform.events(platform.post("mode=InGame",
				FelixHarness.inGame(false, aSID, new Object[] {message}))));
	}

	/** The same through /fenviFen/BinaryServlet. */
	private List sendBinary(int aSID, Object message) throws Exception {
		return messages(platform.events(platform.binary(FelixHarness.inGame(true, aSID, new Object[] {message}))));
	}

	/**
	 * Keeps only events whose third slot is a data table and flattens their items in key order.
	 */
	private List messages(List events) {
		List messages = new ArrayList();
		for (int i = 0; i < events.size(); i++) {
			Object[] event = (Object[]) events.get(i);
			if (event[2] instanceof Hashtable) {
				Hashtable data = (Hashtable) event[2];
				for (int j = 0; j < data.size(); j++) {
					messages.add(data.get(j + ""));
				}
			}
		}
		return messages;
	}

	private static LocationEvent location(double latitude, double longitude) {
		LocationEvent le = new LocationEvent();
		le.setLatitude(latitude);
		le.setLongitude(longitude);
		return le;
	}

	private static MapRequest map(double latitude, double longitude) {
		MapRequest mr = new MapRequest();
		mr.setZoom((byte) 10);
		mr.setWidth(200);
		mr.setHeight(100);
		mr.setLatitude(latitude);
		mr.setLongitude(longitude);
		return mr;
	}

	@Test
	public void mapRequestIsAnsweredWithPlayersProjectedOnTheMap() throws Exception {
		sendBinary(1, location(48.85, 2.35));
		sendBinary(3, location(48.86, 2.36));
		// Bob has no location of his own, so only ann and cid are in the answer, in no fixed
		// order, hence the lookup by id below.
		List answer = send(2, map(48.85, 2.35));
		assertEquals(1, answer.size());
		PlayerCoordinates[] coordinates = ((MapResponse) answer.get(0)).getPlayerCoordinates();
		assertEquals(2, coordinates.length);
		PlayerCoordinates ann = coordinates[0].getId() == 1 ? coordinates[0] : coordinates[1];
		PlayerCoordinates cid = coordinates[0].getId() == 3 ? coordinates[0] : coordinates[1];
		// Ann sits at the map centre, (200 / 2, 100 / 2). Cid is 0.01 degree east and north: at
		// zoom 10 the world is 262144 pixels wide, so 0.01 degree of longitude is about 7.3
		// pixels, giving 107, and 0.01 degree of latitude near 48.85 is about 11.1 pixels up,
		// giving 39.
		assertEquals(100, ann.getX());
		assertEquals(50, ann.getY());
		assertEquals(107, cid.getX());
		assertEquals(39, cid.getY());
	}

	@Test
	public void locationGoesToThePlayersWithAMapProjectedOnTheirMap() throws Exception {
		send(2, map(48.86, 2.36));
		// Ann has sent no map request, so her own answer is empty; bob gets the location projected
		// on his map, which is centred where ann stands, hence (100, 50).
		assertEquals(0, sendBinary(1, location(48.86, 2.36)).size());
		LocationEvent seen = (LocationEvent) messages(platform.poll(2)).get(0);
		assertEquals(1, seen.getId());
		assertEquals(48.86, seen.getLatitude(), 0);
		assertEquals(100, seen.getProjectedX());
		assertEquals(50, seen.getProjectedY());
		// Cid has no map, so nothing reaches cid.
		assertEquals(0, messages(platform.poll(3)).size());
	}

	@Test
	public void broadcastChatReachesEveryPlayer() throws Exception {
		ChatMessageBroadcast chat = new ChatMessageBroadcast();
		chat.setTxt("hello");
		// The sender's answer holds its own copy, as broadcasts go to every player.
		assertEquals(1, sendBinary(2, chat).size());
		// Steps by 2 to check ann and cid only.
		for (int aSID = 1; aSID <= 3; aSID += 2) {
			ChatMessageBroadcast got = (ChatMessageBroadcast) messages(platform.poll(aSID)).get(0);
			assertEquals(2, got.getId());
			assertEquals("hello", got.getTxt());
		}
	}

	@Test
	public void multicastChatReachesItsRecipientsOnly() throws Exception {
		ChatMessageMulticast chat = new ChatMessageMulticast(new short[] {1, 3});
		chat.setTxt("to two");
		// Bob is not among the recipients, so his answer is empty.
		assertEquals(0, send(2, chat).size());
		assertEquals("to two", ((ChatMessageMulticast) messages(platform.poll(1)).get(0)).getTxt());
		assertEquals(2, ((ChatMessageMulticast) messages(platform.poll(3)).get(0)).getId());
	}

	@Test
	public void unicastChatReachesItsRecipientOnly() throws Exception {
		ChatMessageUnicast chat = new ChatMessageUnicast((short) 3);
		chat.setTxt("psst");
		assertEquals(0, sendBinary(1, chat).size());
		// Bob is not the recipient and gets nothing.
		assertEquals(0, messages(platform.poll(2)).size());
		ChatMessageUnicast got = (ChatMessageUnicast) messages(platform.poll(3)).get(0);
		assertEquals(1, got.getId());
		assertEquals("psst", got.getTxt());
	}

	@Test
	public void joiningPlayerAndThoseInExchangeNewPlayer() throws Exception {
		// Cid leaves and the queues of ann and bob are drained, so dan, expected to reuse aSID 3,
		// is the only new player they see.
		platform.get("from=2&mode=QuitAI&aSID=3");
		platform.poll(1);
		platform.poll(2);
		platform.get("from=2&mode=Join&sID=" + platform.login("dan") + "&aIID=1");
		// Dan gets one event listing ann and bob in either order.
		List known = messages(platform.poll(3));
		assertEquals(2, known.size());
		NewPlayer ann = (NewPlayer) known.get(((NewPlayer) known.get(0)).getId() == 1 ? 0 : 1);
		NewPlayer bob = (NewPlayer) known.get(((NewPlayer) known.get(0)).getId() == 1 ? 1 : 0);
		assertEquals("ann", ann.getUsername());
		assertEquals(2, bob.getId());
		assertEquals("bob", bob.getUsername());
		for (int aSID = 1; aSID <= 2; aSID++) {
			NewPlayer dan = (NewPlayer) messages(platform.poll(aSID)).get(0);
			assertEquals(3, dan.getId());
			assertEquals("dan", dan.getUsername());
		}
	}

}
