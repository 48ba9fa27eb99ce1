package org.fenvifen.impl.connector.http;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletIT {

	private static FelixHarness platform;

	@BeforeClass
	public static void boot() throws Exception {
		platform = new FelixHarness();
	}

	@AfterClass
	public static void shutdown() throws Exception {
		platform.stop();
	}

	@Test
	public void startedPlatformAnswersFirstLogin() throws Exception {
		String answer = platform.get("from=2&mode=FirstLogin&uid=u@mail&appID=1&username=ann&password=pw");
		assertTrue(answer, answer.matches("aID=[1-9][0-9]*"));
	}

}
