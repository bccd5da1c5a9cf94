package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * A level of the Mickey activity (JSON), with the state the app works out: lock, status (1
 * complete) and rewardStatus (0 not complete, 1 to claim, 2 claimed).
 */
public class IpActivityLevelBean {

    public String level_id;
    public List<IpActivityTaskBean> core_task;
    public List<IpActivityRewardBean> expand_reward;
    public boolean lock = true;
    public int status;
    public int rewardStatus;
    public int rewardNum;
}
