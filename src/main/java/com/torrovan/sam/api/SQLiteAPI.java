package com.torrovan.sam.api;

/**
 * Database access offered by ClientContext.getSQLiteAPI(); the engine keeps no database.
 */
public interface SQLiteAPI {
}
