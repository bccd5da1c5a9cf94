/*
 * JSON bean for the story list: a list of banners and a list of stories, both built from
 * StoryBean.
 */
package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

/**
 * The story list (JSON): banners and stories.
 */
public class StoryCover {

    public List<StoryBean> banners;
    public List<StoryBean> story;

    public List<StoryBean> getBanners() {
        return banners;
    }

    public List<StoryBean> getStory() {
        return story;
    }

    /**
     * A single story: its id, cover image, content url and the roles drawn in it.
     */
    public static class StoryBean {
        public String id;
        public String cover;
        public String content_url;
        /**
         * Each role holds a picture name and whether the user has finished it.
         */
        public List<RoleItemsBean> roleItems;

        public String getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }

        public String getContent_url() {
            return content_url;
        }

        public List<RoleItemsBean> getRoleItems() {
            return roleItems;
        }
    }
}
