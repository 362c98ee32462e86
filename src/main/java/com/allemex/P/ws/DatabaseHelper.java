/*
 * Gives SQLiteOpenHelper an absolute path into the app's databases folder, first writing the
 * packaged copy of the named database there if it is absent. The create and upgrade hooks only
 * log, because the schema comes from the shipped file and version 1 already matches it.
 */
package com.allemex.P.ws;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allemex.P.Worker.FoundationalTools;

/**
 * Opens the databases that ship in res/raw ("financialdata" for the reference data,
 * "userdatabase" for chat). The files are copied by DataBaseService.WriteToOrgInfo and already
 * hold every table, with user_version 1, so nothing is created here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// the folder WriteToOrgInfo and CheckDataBase use
	private static final String DATABASE_PATH = "/data/data/com.allemex.P/databases/";
	/**
	 * Used by the one-argument constructor.
	 */
	private static final String DEFAULT_DATABASE = "financialdata";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Kept only for log messages; the superclass gets the full file path instead.
	 */
	private final String databaseName;

	public DatabaseHelper(Context context) {
		this(context, DEFAULT_DATABASE, DATABASE_VERSION);
	}

	public DatabaseHelper(Context context, String name, int version) {
		// packagedDatabase runs inside the super call, before any field is set, which is why it is
		// static and takes the context as an argument.
		super(context, packagedDatabase(context, name), null, version);
		databaseName = name;
	}

	/**
	 * Copies the packaged file when it is not there yet, so a database opened before start-up
	 * copied it (RemoteService loads its caches first) is never created empty in its place.
	 */
	private static String packagedDatabase(Context context, String name) {
		// If the copy fails, the error is only logged and the path is still returned, so
		// SQLiteOpenHelper creates an empty file there and onCreate logs that.
		if (!DataBaseService.CheckDataBase(name)) {
			try {
				DataBaseService.WriteToOrgInfo(context, name);
			} catch (Exception e) {
				// a missing raw resource throws out of WriteToOrgInfo
				FoundationalTools.markException(e);
			}
		}
		// An absolute path makes SQLiteOpenHelper open that file directly instead of resolving the
		// name in the default databases folder.
		return DATABASE_PATH + name;
	}

	/**
	 * Runs only when the file did not come from res/raw (a packaged file has user_version 1).
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		FoundationalTools.LogE("DatabaseHelper", databaseName + " is not the packaged database: it has no tables");
	}

	/**
	 * Newer packaged data replaces the whole file (BusinessHelper.checkNeedUpdateRawData), so the
	 * schema is never migrated in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FoundationalTools.LogE("DatabaseHelper", databaseName + " version " + oldVersion + " is older than " + newVersion
				+ "; the packaged file should replace it");
	}
}
