package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

/**
 * The comments answer (JSON): the comments and the subject page of the picture.
 */
public class BaseCommentBean {

    public List<CommentBean> comments_info;
    public SubjectBean subject_info;
}
