package com.obtetro.coloringbynumber.jsonBean;

/**
 * The like request of a finished picture (JSON): type 1 like, 2 unlike.
 */
public class PostBody {

    public String module_id;
    public int game_type;
    public String device_id;
    public int type;
}
