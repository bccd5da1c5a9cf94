package com.obtetro.coloringbynumber.database;

/**
 * A template-category relation of the server's data (table SERVER_RELATION). handle tells, in a
 * patch from the server, whether the row is added (1), changed (2) or deleted (3).
 */
public class ServerRelation {

    public Long id;
    public int handle;

    public int getHandle() {
        return handle;
    }
}
