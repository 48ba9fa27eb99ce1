/*
 * Drives the player requests over HTTP against a platform that FelixHarness boots with a fresh
 * database for each test, so ids start at 1 and are asserted exactly. A mode sent as GET answers
 * in key=value text, while the same query sent as POST answers in binary read through
 * DataInputStream. Events come from poll as {code, aSID, payload}.
 */
package org.fenvifen.impl.service.external.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.List;

import org.fenvifen.impl.connector.http.FelixHarness;
import org.junit.Rule;
import org.junit.Test;

public class PlayerConnectorImplIT {

	@Rule
	public FelixHarness platform = new FelixHarness();

	private String get(String query) throws Exception {
		return platform.get("from=2&" + query);
	}

	private String create(short sID, int minActors, int maxActors) throws Exception {
		return get("mode=Create&sID=" + sID + "&minActors=" + minActors + "&maxActors=" + maxActors + "&actors=x");
	}

	/**
	 * StartAI answers one boolean: whether the room started.
	 */
	private boolean start(int aSID) throws Exception {
		return platform.post("mode=StartAI&aSID=" + aSID, null).readBoolean();
	}

	private static Object[] event(List events, int i) {
		return (Object[]) events.get(i);
	}

	private void assertEvent(Object[] event, int code, int aSID) {
		assertEquals(code, event[0]);
		assertEquals(aSID, event[1]);
	}

	/** ann (sID 1, aSID 1) makes a room for up to 3, bob (sID 2, aSID 2) joins it. */
	private void annAndBobInARoom() throws Exception {
		create(platform.login("ann"), 1, 3);
		get("mode=Join&sID=" + platform.login("bob") + "&aIID=1");
		// Drains what ann has queued so far, so later polls see only events after this setup.
		platform.poll(1);
	}

	@Test
	public void firstLoginRegistersNewActors() throws Exception {
		assertEquals("aID=1", get("mode=FirstLogin&uid=ann@mail&appID=1&username=ann&password=pw"));
		assertEquals(2, platform.post("mode=FirstLogin&uid=bob@mail&appID=1&username=bob&password=pw", null).readShort());
	}

	@Test
	public void loginOpensSessionOnlyForRightIdUsernameAndPassword() throws Exception {
		get("mode=FirstLogin&uid=ann@mail&appID=1&username=ann&password=pw");
		// A wrong password, the uid given as username, or another aID each give sID=0; a second
		// correct login opens session 2.
		assertEquals("sID=0", get("mode=Login&aID=1&username=ann&password=wrong"));
		assertEquals("sID=0", get("mode=Login&aID=1&username=ann@mail&password=pw"));
		assertEquals("sID=0", get("mode=Login&aID=2&username=ann&password=pw"));
		assertEquals("sID=1", get("mode=Login&aID=1&username=ann&password=pw"));
		assertEquals(2, platform.post("mode=Login&aID=1&username=ann&password=pw", null).readShort());
	}

	@Test
	public void createMakesRoomJoinedByItsCreator() throws Exception {
		short ann = platform.login("ann");
		// A minimum of 0, or a minimum above the maximum, is refused; the valid room gives its
		// creator aSID 1 and queues a code-1 event naming ann.
		assertEquals("aSID=0", create(ann, 0, 2));
		assertEquals("aSID=0", create(ann, 3, 2));
		assertEquals(1, platform.post("mode=Create&sID=" + ann + "&minActors=1&maxActors=2", null).readShort());
		List events = platform.poll(1);
		assertEvent(event(events, 0), 1, 1);
		assertEquals("ann", event(events, 0)[2]);
	}

	@Test
	public void joinPutsSessionInGivenOrAnyJoinableRoom() throws Exception {
		short ann = platform.login("ann");
		short bob = platform.login("bob");
		short cid = platform.login("cid");
		create(ann, 1, 2);
		// Room 1 holds two, so once bob is in, cid fits neither there nor in the absent room 7;
		// after dan's room exists, an empty aIID puts cid in it as aSID 4.
		assertEquals("aSID=2", get("mode=Join&sID=" + bob + "&aIID=1"));
		assertEquals("aSID=0", get("mode=Join&sID=" + cid + "&aIID="));
		assertEquals("aSID=0", get("mode=Join&sID=" + cid + "&aIID=7"));
		create(platform.login("dan"), 1, 2);
		assertEquals(4, platform.post("mode=Join&sID=" + cid + "&aIID=", null).readShort());
		// Entry 0 is ann's own code-1 event; entry 1 is bob's.
		assertEvent(event(platform.poll(1), 1), 1, 2);
	}

	@Test
	public void lobbyListsJoinableRoomsWithTheirPlayers() throws Exception {
		short ann = platform.login("ann");
		short bob = platform.login("bob");
		create(ann, 1, 3);
		create(bob, 1, 1);
		DataInputStream lobby = platform.post("mode=Lobby&sID=" + ann, null);
		// Bob's room for one player is already full, so only ann's room is listed, and the stream
		// ends after ann's aSID.
		assertEquals(1, lobby.readShort());
		assertEquals(1, lobby.readShort());
		assertEquals(1, lobby.readShort());
		assertEquals(1, lobby.readShort());
		assertEquals(3, lobby.readShort());
		assertEquals("ann", lobby.readUTF());
		assertEquals(1, lobby.readShort());
		assertEquals(-1, lobby.read());
	}

	@Test
	public void nameIsMadeUniqueInTheRoomAndToldToTheOthers() throws Exception {
		annAndBobInARoom();
		// The name ann is taken in the room, so bob gets ann1; ann is told of bob's change but not
		// of her own rename.
		assertEquals("pseudoname=ann1", get("mode=Name&aSID=2&name=ann"));
		assertEquals("zed", platform.post("mode=Name&aSID=1&name=zed", null).readUTF());
		List events = platform.poll(1);
		assertEquals(1, events.size());
		assertEvent(event(events, 0), 1, 2);
		assertEquals("ann1", event(events, 0)[2]);
		assertEquals("data=1,1,2,3,zed,1,ann1,2", get("mode=Lobby&sID=1"));
	}

	@Test
	public void startIsForTheOwnerOnceEnoughPlayersAreIn() throws Exception {
		short ann = platform.login("ann");
		short bob = platform.login("bob");
		short cid = platform.login("cid");
		create(ann, 2, 3);
		// With a minimum of two, ann alone cannot start, and bob cannot either because he did not
		// create the room; a started room can be neither restarted nor joined.
		assertFalse(start(1));
		get("mode=Join&sID=" + bob + "&aIID=1");
		assertFalse(start(2));
		assertTrue(start(1));
		assertFalse(start(1));
		List events = platform.poll(2);
		assertEvent(event(events, events.size() - 1), 2, 1);
		assertEquals("aSID=0", get("mode=Join&sID=" + cid + "&aIID=1"));
	}

	@Test
	public void endReachesEachPlayerWhoLeavesThenTheRoomIsGone() throws Exception {
		annAndBobInARoom();
		platform.post("mode=EndAI&aSID=2", null);
		// After bob's EndAI the room leaves the lobby; both players get a code-3 event from aSID
		// 2, and bob then gets a code-4 event with aSID 1.
		assertEquals("data=", get("mode=Lobby&sID=1"));
		List events = platform.poll(1);
		assertEquals(1, events.size());
		assertEvent(event(events, 0), 3, 2);
		events = platform.poll(2);
		assertEvent(event(events, events.size() - 2), 3, 2);
		assertEvent(event(events, events.size() - 1), 4, 1);
		// Bob's new room lists him as aSID 2 again.
		create((short) 2, 1, 2);
		assertEquals("data=1,1,1,2,bob,2", get("mode=Lobby&sID=1"));
	}

	@Test
	public void quitAITakesTheSessionOutOfTheRoomAndTellsTheOthers() throws Exception {
		annAndBobInARoom();
		get("mode=QuitAI&aSID=2");
		List events = platform.poll(1);
		assertEquals(1, events.size());
		assertEvent(event(events, 0), 4, 2);
		// QuitAI keeps the room, which now lists only ann.
		assertEquals("data=1,1,1,3,ann,1", get("mode=Lobby&sID=2"));
	}

	@Test
	public void quitClosesTheSessionAfterItsRoomAndFreesItsIds() throws Exception {
		annAndBobInARoom();
		get("mode=Quit&sID=2");
		// After Quit the lobby is empty for sID 2, and bob's new login and join get sID 2 and aSID
		// 2 back.
		assertEvent(event(platform.poll(1), 0), 4, 2);
		assertEquals("data=", get("mode=Lobby&sID=2"));
		assertEquals("sID=2", get("mode=Login&aID=2&username=bob&password=pw"));
		assertEquals("aSID=2", get("mode=Join&sID=2&aIID=1"));
	}

}
