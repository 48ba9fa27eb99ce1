/*
 * Writes the admin status page as HTML straight to the servlet response. It shows the database
 * check, then, for each master application, a table of its sessions and a table of its application
 * instances with their player counts and pseudonames. Data is read live through the AdminConnector
 * while the page is written.
 */
package org.fenvifen.impl.connector.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.fenvifen.core.ActorSession;
import org.fenvifen.core.ApplicationInstance;
import org.fenvifen.core.MasterApplicationInstance;
import org.fenvifen.core.Session;
import org.fenvifen.service.external.admin.AdminConnector;

/**
 * The admin pages of the Servlet, as plain HTML.
 */
public class AdminWebPages {

	/**
	 * The platform's state: the database connection, then per application its sessions and rooms.
	 */
	public static void renderPlatformState(HttpServletRequest request, HttpServletResponse response,
			AdminConnector adminConnector) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		// Output is buffered in the PrintWriter; the flush at the end pushes it out, and without
		// it the page may never reach the client.
		PrintWriter out = new PrintWriter(response.getOutputStream());
		out.println("<html><head><title>fenviFen platform state</title></head><body>");
		out.println("<h1>fenviFen platform state</h1>");
		out.println("<p>Database connection: " + (adminConnector.getDBManager().isDBConnectionOK() ? "OK" : "not OK")
				+ "</p>");
		Iterator masters = adminConnector.getCore().enumerateMasterApplicationInstance();
		// Checked before the loop, so an empty platform still shows a line instead of a bare
		// heading.
		if (!masters.hasNext()) {
			out.println("<p>No application.</p>");
		}
		while (masters.hasNext()) {
			MasterApplicationInstance master = (MasterApplicationInstance) masters.next();
			out.println("<h2>Application " + master.getApplicationID() + "</h2>");
			out.println("<table border=\"1\"><tr><th>sID</th><th>actor id</th><th>pseudo</th><th>aSID</th></tr>");
			Iterator sessions = master.enumerateSession();
			while (sessions.hasNext()) {
				Session session = (Session) sessions.next();
				out.println("<tr><td>" + session.getSessionID() + "</td><td>" + session.getActor().getActorID()
						+ "</td><td>" + escape(session.getActor().getPseudoName()) + "</td><td>"
						+ session.getActorSessionID() + "</td></tr>");
			}
			out.println("</table>");
			out.println("<table border=\"1\"><tr><th>aIID</th><th>min</th><th>players</th><th>max</th>"
					+ "<th>started</th><th>owner aSID</th><th>pseudos</th></tr>");
			Iterator rooms = master.enumerateApplicationInstance();
			while (rooms.hasNext()) {
				ApplicationInstance ai = (ApplicationInstance) rooms.next();
				StringBuffer pseudos = new StringBuffer();
				// Counts the actor sessions while joining their names: ", " goes before every name
				// but the first, and the final value is the room's player count.
				int players = 0;
				Iterator actorSessions = ai.enumerateActorSession();
				while (actorSessions.hasNext()) {
					pseudos.append(players++ > 0 ? ", " : "")
							.append(escape(((ActorSession) actorSessions.next()).getPseudoName()));
				}
				out.println("<tr><td>" + ai.getApplicationInstanceID() + "</td><td>" + ai.getMinActors() + "</td><td>"
						+ players + "</td><td>" + ai.getMaxActors() + "</td><td>" + (ai.isStarted() ? "yes" : "no")
						+ "</td><td>" + ai.getOwnerAID() + "</td><td>" + pseudos + "</td></tr>");
			}
			out.println("</table>");
		}
		out.println("</body></html>");
		out.flush();
	}

	private static String escape(String text) {
		// '&' is replaced first so the ampersands of the entities added next are not escaped
		// again; text must not be null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
