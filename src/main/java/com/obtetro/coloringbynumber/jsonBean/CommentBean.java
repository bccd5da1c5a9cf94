package com.obtetro.coloringbynumber.jsonBean;

/**
 * A comment on a finished picture (JSON), and the request for the comments of a picture (module_id,
 * game_type, image_url).
 */
public class CommentBean {

    public String module_id;
    public int game_type;
    public String image_url;
    public String nick_name;
    public String avatar;
    public String text;
}
