package org.fenvifen.impl.service.internal.system.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.fenvifen.service.internal.system.db.DBManager;

/**
 * DBManager on an H2 database reached over JDBC. The URL is the framework property
 * fenvifen.db.url; the schema, a resource beside this class, is applied at start.
 */
public class DBManagerImpl implements DBManager {

	private static final String DEFAULT_URL = "jdbc:h2:./db/fenvifen";

	private BundleContext context;
	private Connection connection;

	public DBManagerImpl(BundleContext context) {
		this.context = context;
		System.out.println("DB Manager instantiated");
	}

	public synchronized void start() throws Exception {
		String url = context.getProperty("fenvifen.db.url");
		if (url == null) {
			url = DEFAULT_URL;
		}
		connection = org.h2.Driver.load().connect(url, new Properties());
		InputStream in = DBManagerImpl.class.getResourceAsStream("schema.sql");
		String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Statement st = connection.createStatement();
		st.execute(schema);
		st.close();
		System.out.println("DB Manager connected to " + url);
	}

	public synchronized void stop() {
		try {
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The next actor id: one above the highest registered, 1 for an empty table.
	 */
	public synchronized int generateActorID() {
		try {
			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(ID), 0) + 1 FROM ACTOR");
			rs.next();
			int id = rs.getInt(1);
			st.close();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public synchronized boolean isDBConnectionOK() {
		try {
			return connection != null && connection.isValid(2);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns id (Integer), pseudo, actor type (Integer) and last used pseudo of the actor whose id,
	 * pseudo and password all match; an empty Vector otherwise.
	 */
	public synchronized Vector getActorIfAuthentificationOK(int actorID, String pseudo, String pasword) {
		Vector actor = new Vector();
		try {
			PreparedStatement ps = connection.prepareStatement(
					"SELECT ID, PSEUDO, ACTOR_TYPE, LAST_USED_PSEUDO FROM ACTOR WHERE ID = ? AND PSEUDO = ? AND PASSWORD = ?");
			ps.setInt(1, actorID);
			ps.setString(2, pseudo);
			ps.setString(3, pasword);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				actor.add(new Integer(rs.getInt(1)));
				actor.add(rs.getString(2));
				actor.add(new Integer(rs.getInt(3)));
				actor.add(rs.getString(4));
			}
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actor;
	}

	/**
	 * Returns the new actor's id, 0 when it could not be stored.
	 */
	public synchronized int registerNewActor(String pseudo, int actorType, String password, String mail) {
		int actorID = generateActorID();
		try {
			PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO ACTOR (ID, PSEUDO, ACTOR_TYPE, PASSWORD, MAIL) VALUES (?, ?, ?, ?, ?)");
			ps.setInt(1, actorID);
			ps.setString(2, pseudo);
			ps.setInt(3, actorType);
			ps.setString(4, password);
			ps.setString(5, mail);
			ps.executeUpdate();
			ps.close();
			return actorID;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public synchronized void saveLastUsedPseudo(int actorID, String pseudo) {
		try {
			PreparedStatement ps = connection.prepareStatement("UPDATE ACTOR SET LAST_USED_PSEUDO = ? WHERE ID = ?");
			ps.setString(1, pseudo);
			ps.setInt(2, actorID);
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
