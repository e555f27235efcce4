package de.lanritro.xe.adapter.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Controls autocommit and when commit is called. The first flag decides whether autocommit is
 * touched at all, and the second gives its value.
 */
public enum CommitMode {
	
	/*
	 * Setze Autocommit auf false
	 * Rufe kein commit nach statement auf
	 * Rufe kein commit nach dokument auf
	 */
	NONE(true, false, false, false),

	/*
	 * Setze Autocommit auf true
	 * Rufe kein commit nach statement auf
	 * Rufe kein commit nach dokument auf
	 */
	AUTO(true, true, false, false),

	/*
	 * Setze Autocommit auf false
	 * Rufe commit nach statement auf
	 * Rufe kein commit nach dokument auf
	 */
	STATEMENT(true, false, true, false),

	/*
	 * Setze Autocommit auf false
	 * Rufe kein commit nach statement auf
	 * Rufe commit nach dokument auf
	 */
	DOCUMENT(true, false, false, true),

	/*
	 * Setze Autocommit nicht
	 * Rufe kein commit nach statement auf
	 * Rufe kein commit nach dokument auf
	 */
	MANAGED(false, false, false, false);

	private final boolean setAutocommit;
	private final boolean autocommit;
	private final boolean afterStatement;
	private final boolean afterDocument;

	private CommitMode(boolean setAutocommit, boolean autocommit, boolean afterStatement, boolean afterDocument) {
		this.setAutocommit = setAutocommit;
		this.autocommit = autocommit;
		this.afterStatement = afterStatement;
		this.afterDocument = afterDocument;
	}

	/**
	 * MANAGED leaves the connection's autocommit setting unchanged.
	 */
	public void setCommitMode(Connection connection) throws SQLException {
		if (setAutocommit) {
			connection.setAutoCommit(autocommit);
		}
	}

	public void afterStatement(Connection connection) throws SQLException {
		if (afterStatement) {
			connection.commit();
		}
	}

	public void afterDocument(Connection connection) throws SQLException {
		if (afterDocument) {
			connection.commit();
		}
	}
	
	/**
	 * Any string that is not an exact, case-sensitive constant name, null included, falls back to
	 * AUTO instead of failing.
	 */
	public static CommitMode forString(String commitMode) {
		
		try {			
			return CommitMode.valueOf(commitMode);
		} catch (Exception e) {
			return CommitMode.AUTO;
		}
	}

}
