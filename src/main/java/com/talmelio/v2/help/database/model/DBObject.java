/*
 * Plain public fields with no checks; data stays as JSON text here, unparsed.
 */
package com.talmelio.v2.help.database.model;

/**
 * One row of a document table: its id, version and JSON data.
 */
public class DBObject {
    public String _id;
    public long _v;
    public String data;
}
