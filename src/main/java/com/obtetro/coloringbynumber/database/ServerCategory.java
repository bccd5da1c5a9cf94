package com.obtetro.coloringbynumber.database;

/**
 * A category of the template library (table SERVER_CATEGORY). handle tells, in a patch from the
 * server, whether the row is added (1), changed (2) or deleted (3).
 */
public class ServerCategory {

    public Long id;
    public String name;
    public int handle;

    public ServerCategory() {
    }

    public ServerCategory(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getHandle() {
        return handle;
    }
}
