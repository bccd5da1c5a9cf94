package com.obtetro.coloringbynumber.social;

/**
 * A message the community web page sends to the app: an action and its data.
 */
public class SocialBean {

    private String action;
    private DataBean data;

    public String getAction() {
        return action;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * module_id names the picture to paint; router is the page to return to after login.
     */
    public static class DataBean {
        private String module_id;
        private String router;

        public String getModule_id() {
            return module_id;
        }

        public String getRouter() {
            return router;
        }
    }
}
