/*
 * Boots the bundles through FelixHarness and checks that a plain GET FirstLogin answers aID= with
 * a positive actor id.
 */
package org.fenvifen.impl.connector.http;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class ServletIT {

	@Rule
	public FelixHarness platform = new FelixHarness();

	@Test
	public void startedPlatformAnswersFirstLogin() throws Exception {
		String answer = platform.get("from=2&mode=FirstLogin&uid=u@mail&appID=1&username=ann&password=pw");
		assertTrue(answer, answer.matches("aID=[1-9][0-9]*"));
	}

}
