/*
 * Each call opens a new DbManager on the file "cyderel.db" at schema version 1.
 */
package ca.cyderel.persistence;

import android.content.Context;

public class CyderelDb {

	private static final int DB_VERSION = 1;
	
	public final static DbManager getInstance(Context ctx){
		return new DbManager(ctx, "cyderel.db", DB_VERSION);
	}
	
}
