/*
 * Checks that the binary codec of the demonstrator brings every message type back with all its
 * fields. sample builds one object of each type, and assertSample checks each field of the decoded
 * table. roundTrip writes a table to a byte array through a DataOutputStream and reads it back
 * through a DataInputStream.
 */
package org.fenvifen.games.demonstrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class CustomTypesImplTest {

	/** One object of each of the seven types, keyed "0" to "6"; the test data of both codecs. */
	public static Hashtable sample() {
		// Values include negatives and a recipient of 300, which does not fit in a byte, so sign
		// and width errors in the encoding show up in assertSample.
		NewPlayer np = new NewPlayer();
		np.setId((short) 4);
		np.setX(-5);
		np.setY(6);
		np.setUsername("ann");
		LocationEvent le = new LocationEvent();
		le.setId((short) 2);
		le.setLatitude(48.85);
		le.setLongitude(-2.35);
		le.setProjectedX(10);
		le.setProjectedY(-20);
		MapRequest mr = new MapRequest();
		mr.setId((short) 3);
		mr.setZoom((byte) 12);
		mr.setWidth(320);
		mr.setHeight(240);
		mr.setLatitude(-33.9);
		mr.setLongitude(151.2);
		PlayerCoordinates pc = new PlayerCoordinates();
		pc.setId((short) 7);
		pc.setX(160);
		pc.setY(-120);
		MapResponse response = new MapResponse();
		response.setPlayerCoordinates(new PlayerCoordinates[] {pc});
		ChatMessageBroadcast cmb = new ChatMessageBroadcast();
		cmb.setId((short) 1);
		cmb.setTxt("all");
		ChatMessageMulticast cmm = new ChatMessageMulticast(new short[] {2, 300});
		cmm.setId((short) 1);
		cmm.setTxt("some");
		ChatMessageUnicast cmu = new ChatMessageUnicast((short) 9);
		cmu.setId((short) 1);
		cmu.setTxt("one");
		// Array order fixes the keys, from np at "0" to cmu at "6", which assertSample reads by
		// key.
		Object[] objects = {np, le, mr, response, cmb, cmm, cmu};
		Hashtable h = new Hashtable();
		for (int i = 0; i < objects.length; i++) {
			h.put(i + "", objects[i]);
		}
		return h;
	}

	/** Checks every field of a decoded sample(). */
	public static void assertSample(Hashtable h) {
		assertEquals(7, h.size());
		NewPlayer np = (NewPlayer) h.get("0");
		assertEquals(4, np.getId());
		assertEquals(-5, np.getX());
		assertEquals(6, np.getY());
		assertEquals("ann", np.getUsername());
		LocationEvent le = (LocationEvent) h.get("1");
		assertEquals(2, le.getId());
		// A delta of 0 demands that the doubles come back exactly equal.
		assertEquals(48.85, le.getLatitude(), 0);
		assertEquals(-2.35, le.getLongitude(), 0);
		assertEquals(10, le.getProjectedX());
		assertEquals(-20, le.getProjectedY());
		MapRequest mr = (MapRequest) h.get("2");
		assertEquals(3, mr.getId());
		assertEquals(12, mr.getZoom());
		assertEquals(320, mr.getWidth());
		assertEquals(240, mr.getHeight());
		assertEquals(-33.9, mr.getLatitude(), 0);
		assertEquals(151.2, mr.getLongitude(), 0);
		PlayerCoordinates[] coordinates = ((MapResponse) h.get("3")).getPlayerCoordinates();
		assertEquals(1, coordinates.length);
		assertEquals(7, coordinates[0].getId());
		assertEquals(160, coordinates[0].getX());
		assertEquals(-120, coordinates[0].getY());
		ChatMessageBroadcast cmb = (ChatMessageBroadcast) h.get("4");
		assertEquals(1, cmb.getId());
		assertEquals("all", cmb.getTxt());
		ChatMessageMulticast cmm = (ChatMessageMulticast) h.get("5");
		assertEquals(2, cmm.getRecipients().length);
		assertEquals(300, cmm.getRecipients()[1]);
		assertEquals(1, cmm.getId());
		assertEquals("some", cmm.getTxt());
		ChatMessageUnicast cmu = (ChatMessageUnicast) h.get("6");
		assertEquals(9, cmu.getRecipient());
		assertEquals(1, cmu.getId());
		assertEquals("one", cmu.getTxt());
	}

	private static Hashtable roundTrip(Hashtable h) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Separate codec instances encode and decode, so the round trip cannot pass through any
		// state held by one codec.
		new CustomTypesImpl().encodeData(h, new DataOutputStream(bytes));
		return new CustomTypesImpl().decodeData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void everyTypeSurvivesARoundTrip() throws Exception {
		assertSample(roundTrip(sample()));
	}

	@Test
	public void emptyMapResponseComesBackWithoutCoordinates() throws Exception {
		Hashtable h = new Hashtable();
		h.put("0", new MapResponse());
		// A MapResponse with no coordinates set must decode with null coordinates, not an empty
		// array.
		assertNull(((MapResponse) roundTrip(h).get("0")).getPlayerCoordinates());
	}

}
