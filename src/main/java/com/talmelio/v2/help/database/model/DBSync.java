/*
 * A public list with no checks; an update of several tables is several entries.
 */
package com.talmelio.v2.help.database.model;

import java.util.List;

/**
 * A database update: the rows to write, table by table.
 */
public class DBSync {
    public List<DBSchema> upd;
}
