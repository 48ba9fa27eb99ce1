/*
 * Checks that the text codec in the string package turns a Hashtable of messages into a String and
 * back without loss. It covers the shared sample of every type, a chat whose text holds separator
 * and escape characters, and empty input.
 */
package org.fenvifen.games.demonstrator.string;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.fenvifen.games.demonstrator.ChatMessageMulticast;
import org.junit.Test;

public class CustomTypesImplTest {

	private CustomTypesImpl codec = new CustomTypesImpl();

	@Test
	public void everyTypeSurvivesATextRoundTrip() {
		// Reuses the sample table and the checks of the binary codec's test, so both codecs must
		// reproduce the same values.
		org.fenvifen.games.demonstrator.CustomTypesImplTest.assertSample(
				codec.decodeData(codec.encodeData(org.fenvifen.games.demonstrator.CustomTypesImplTest.sample())));
	}

	@Test
	public void chatWithEverySeparatorSurvives() {
		String text = "a;b,c:d|e=f&g h%20+é";
		ChatMessageMulticast chat = new ChatMessageMulticast(new short[] {2, 3});
		chat.setId((short) 1);
		chat.setTxt(text);
		Hashtable h = new Hashtable();
		h.put("0", chat);
		h.put("1", chat);
		Hashtable back = codec.decodeData(codec.encodeData(h));
		assertEquals(2, back.size());
		ChatMessageMulticast got = (ChatMessageMulticast) back.get("1");
		assertEquals(text, got.getTxt());
		assertEquals(3, got.getRecipients()[1]);
		assertEquals(1, got.getId());
	}

	@Test
	public void emptyTextGivesEmptyTable() {
		assertEquals(0, codec.decodeData("").size());
	}

}
