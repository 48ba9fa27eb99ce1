package org.fenvifen.service.external.admin;

import org.fenvifen.core.Platform;
import org.fenvifen.service.internal.system.db.DBManager;

/**
 * Connector requirements for the fenvifen admin side.
 * Provides handles to the core instance and the database manager.
 */
public interface AdminConnector {
	
	/**
	 * Allows access to the platform core.
	 */
	public Platform getCore();

	/**
	 * Allows access to the database manager.
	 */
	public DBManager getDBManager();
	
}
