/*
 * Holds a server payload of four lists and a timestamp, with getters only; checkDataModified tells
 * whether any list carries entries.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The server's template data, whole or as a patch since a timestamp (JSON).
 */
public class ServerBean {

    public List<ImgInfo> template;
    public List<ServerCategory> category;
    public List<ServerLanguage> language;
    public List<ServerRelation> relation;
    public long latestTimestamp;

    public List<ImgInfo> getTemplate() {
        return template;
    }

    public List<ServerCategory> getCategory() {
        return category;
    }

    public List<ServerLanguage> getLanguage() {
        return language;
    }

    public List<ServerRelation> getRelation() {
        return relation;
    }

    public long getLatestTimestamp() {
        return latestTimestamp;
    }

    /** Whether the data holds any change. */
    public boolean checkDataModified() {
        // True when at least one list is non-null and non-empty. Example: template empty, category
        // null and language with one entry gives true; all four null or empty gives false.
        return (template != null && !template.isEmpty()) || (category != null && !category.isEmpty())
                || (language != null && !language.isEmpty()) || (relation != null && !relation.isEmpty());
    }
}
