package com.obtetro.coloringbynumber.database;

/**
 * Payload of the social events: a url or file path, what happened (type), and the picture or task
 * it concerns.
 */
public class SocialEventBean {

    public String url;
    public int type;
    public String taskId;

    public SocialEventBean(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public SocialEventBean(String url, int type, String taskId) {
        this(url, type);
        this.taskId = taskId;
    }
}
