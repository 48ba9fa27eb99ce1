package org.fenvifen.impl.connector.http;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.fenvifen.games.demonstrator.CustomTypesImpl;
import org.junit.rules.ExternalResource;
import org.osgi.framework.Bundle;

/**
 * A test rule: boots, for each test, an embedded Felix with the runtime folder's bundles, a free
 * loopback port and a fresh database, and talks HTTP to the servlets.
 */
public class FelixHarness extends ExternalResource {

	private Felix felix;
	private String base;

	protected void before() throws Exception {
		File dir = Files.createTempDirectory("fenvifen").toFile();
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Map config = new HashMap();
		config.put("org.osgi.framework.storage", new File(dir, "cache").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("org.osgi.service.http.port", "" + port);
		config.put("org.apache.felix.http.host", "127.0.0.1");
		config.put("fenvifen.db.url", "jdbc:h2:" + new File(dir, "db").getAbsolutePath());
		felix = new Felix(config);
		felix.start();
		List bundles = new ArrayList();
		File[] jars = new File(System.getProperty("fenvifen.bundles", "target/felix/bundle")).listFiles();
		Arrays.sort(jars);
		for (int i = 0; i < jars.length; i++) {
			bundles.add(felix.getBundleContext().installBundle(jars[i].toURI().toString()));
		}
		for (int i = 0; i < bundles.size(); i++) {
			((Bundle) bundles.get(i)).start();
		}
		base = "http://127.0.0.1:" + port + "/fenviFen/";
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				if (get("from=2&mode=Login&aID=0&username=x&password=x").equals("sID=0")) {
					return;
				}
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			Thread.sleep(100);
		}
	}

	protected void after() {
		try {
			felix.stop();
			felix.waitForStop(10000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] request(String path, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			answer.write(buf, 0, n);
		}
		in.close();
		return answer.toByteArray();
	}

	/** GET on /fenviFen/Servlet: the text answer, trimmed. */
	public String get(String query) throws Exception {
		return new String(request("Servlet?" + query, null), "UTF-8").trim();
	}

	/** POST on /fenviFen/Servlet with from=2 and the query. */
	public DataInputStream post(String query, byte[] body) throws Exception {
		return stream(request("Servlet?from=2&" + query, body == null ? new byte[0] : body));
	}

	/** POST on /fenviFen/BinaryServlet. */
	public DataInputStream binary(byte[] body) throws Exception {
		return stream(request("BinaryServlet", body));
	}

	private static DataInputStream stream(byte[] bytes) {
		return new DataInputStream(new java.io.ByteArrayInputStream(bytes));
	}

	/** FirstLogin then Login of a new actor of the demonstrator (appID 1); returns the sID. */
	public short login(String username) throws Exception {
		String aID = get("from=2&mode=FirstLogin&uid=" + username + "@mail&appID=1&username=" + username
				+ "&password=pw").substring(4);
		return Short.parseShort(get("from=2&mode=Login&aID=" + aID + "&username=" + username + "&password=pw")
				.substring(4));
	}

	/** The in-game body: requester byte 2 when asked, the aSID, then the messages in CustomTypesImpl. */
	public static byte[] inGame(boolean requester, int aSID, Object[] messages) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		if (requester) {
			dos.writeByte(2);
		}
		dos.writeShort(aSID);
		Hashtable h = new Hashtable();
		for (int i = 0; i < messages.length; i++) {
			h.put(i + "", messages[i]);
		}
		new CustomTypesImpl().encodeData(h, dos);
		return bytes.toByteArray();
	}

	/** POST InGame with no message: the events waiting for that player. */
	public List poll(int aSID) throws Exception {
		return events(post("mode=InGame", inGame(false, aSID, new Object[0])));
	}

	/** Reads the events answer: per event {code, aSID, username or data table or null}. */
	public static List events(DataInputStream dis) throws Exception {
		List events = new ArrayList();
		int count = dis.readByte();
		for (int i = 0; i < count; i++) {
			int code = dis.readByte();
			Object[] event = {new Integer(code), new Integer(dis.readShort()), null};
			if (code == 1) {
				event[2] = dis.readUTF();
			} else if (code == 5) {
				event[2] = new CustomTypesImpl().decodeData(dis);
			}
			events.add(event);
		}
		return events;
	}

}
