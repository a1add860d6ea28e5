/*
 * Public fields only: tbl is the table's name as a string, and tups holds its rows.
 */
package com.talmelio.v2.help.database.model;

import java.util.List;

/**
 * The rows of one table in a DBSync.
 */
public class DBSchema {
    public String tbl;
    public List<DBObject> tups;
}
