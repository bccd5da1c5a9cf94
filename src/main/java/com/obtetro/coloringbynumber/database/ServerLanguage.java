package com.obtetro.coloringbynumber.database;

/**
 * A language entry of the server's data (table SERVER_LANGUAGE). handle tells, in a patch from the
 * server, whether the row is added (1), changed (2) or deleted (3).
 */
public class ServerLanguage {

    public Long id;
    public int handle;

    public int getHandle() {
        return handle;
    }
}
