package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The best-of-the-week vote (JSON): how many users voted, and the candidates.
 */
public class BestWeekVoteBean {

    public int userNum;
    public List<Content> content;

    public static class Content {
        public long templateId;
        public int hotValue;
        public String coverUrl;
        public String weekId;
    }
}
