/*
 * Loads an IP event's levels and tasks and works out progress from counters stored in preferences.
 * getData fetches the event config and fills the shared data list with a header (type 0), one
 * type-2 item per level and a footer (type 3). It then runs checkTaskState inside the map step,
 * before the list reaches the callback on the main thread. checkTaskState can be called again
 * later to recompute statuses. It writes back the completed task ids, the highest reward number
 * reached, the unlocked task level and the current task. A task's status ends as 0 when open, 1
 * when done, or 2 when done and its id is in the received-reward list. A level's rewardStatus uses
 * the same three values.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.IpActivityBean;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MickeyActivityModel implements MickeyActivityContract.Model {

    /**
     * Starts true and is only ever set to false, never back to true. After any level is found
     * incomplete or unclaimed, it stays false for the rest of this model's life.
     */
    public boolean isAllFinish = true;
    public String enterLocation;
    /**
     * Shared between getData and checkTaskState. checkTaskState changes the level and task beans
     * inside it in place.
     */
    public List<MickeyIpMultipleItem> data;
    public String shareUrl;
    public Gson gson = new Gson();

    @Override
    public void getData(String location, CallBack<List<MickeyIpMultipleItem>> callBack) {
        // A null or empty location is stored as "" so the tracking events always get a value.
        enterLocation = TextUtils.isEmpty(location) ? "" : location;
        Api.getApiService()
                .getMickeyInfo(NetUrlConfig.MICKEY_URL)
                .map(new Function<IpActivityBean, List<MickeyIpMultipleItem>>() {
                    @Override
                    public List<MickeyIpMultipleItem> apply(IpActivityBean ipActivityBean) throws Exception {
                        shareUrl = ipActivityBean.share_pic_url;
                        data = new ArrayList<>();
                        //header
                        MickeyIpMultipleItem headerItem = new MickeyIpMultipleItem(0);
                        headerItem.setHeaderUrl(ipActivityBean.header_left_theme, ipActivityBean.header_right_shop);
                        data.add(headerItem);
                        //level
                        for (int i = 0; i < ipActivityBean.item_list.size(); i++) {
                            if (i == 0) {
                                // The first level, and its first task if it has any, always start
                                // unlocked.
                                ipActivityBean.item_list.get(i).lock = false;
                                if (ipActivityBean.item_list.get(i).core_task.size() > 0) {
                                    ipActivityBean.item_list.get(i).core_task.get(0).lock = false;
                                }
                            }
                            MickeyIpMultipleItem item = new MickeyIpMultipleItem(2);
                            item.setLevelData(ipActivityBean.item_list.get(i));
                            data.add(item);
                        }
                        //footer
                        MickeyIpMultipleItem footerItem = new MickeyIpMultipleItem(3);
                        data.add(footerItem);
                        // Runs on the io thread before delivery, so the list the callback receives
                        // already has statuses and locks set.
                        checkTaskState();
                        return data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MickeyIpMultipleItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MickeyIpMultipleItem> data) {
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }


                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void checkTaskState() {
        // Nothing to check before getData has built the list.
        if (data == null) {
            return;
        }
        List<String> receiveRewardId = null;
        if (!TextUtils.isEmpty(SPFTopicUtils.getReceiveRewardId())) {
            // Stays null when nothing is stored. The null checks below then treat no reward as
            // received.
            receiveRewardId = gson.fromJson(SPFTopicUtils.getReceiveRewardId(), new TypeToken<List<String>>(){}.getType());
        }
        // Defaults to an empty list. Tool tasks completed during this pass are appended, and the
        // list is saved at the end.
        List<String> completeTaskId = new ArrayList<>();
        if (!TextUtils.isEmpty(SPFTopicUtils.getCompleteTaskId())) {
            completeTaskId = gson.fromJson(SPFTopicUtils.getCompleteTaskId(), new TypeToken<List<String>>(){}.getType());
        }
        int loginDay = SPFTopicUtils.getOpenDay();
        int toolNum = SPFTopicUtils.getToolUsed();
        LogUtils.log("toolUsed="+toolNum);
        //分享过
        boolean isShareMonkey = SPFTopicUtils.getShareIpMickey();
        boolean isShareTheme = SPFTopicUtils.getShareTheme();
        //打开过商店
        boolean isOpenShop = SPFTopicUtils.getOpenShop();
        for (int i = 0; i < data.size(); i++) {
            MickeyIpMultipleItem item = data.get(i);
            if (item.getItemType() != 2) {
                continue;
            }
            IpActivityLevelBean level = item.getLevelData();
            int levelState = 1;
            //设置奖励等级
            level.rewardNum = i * 100 + 99;
            for (int j = 0; j < level.core_task.size(); j++) {
                IpActivityTaskBean task = level.core_task.get(j);
                task.reward.rewardNum = i * 100 + j+1;
                switch (task.task_type) {
                    // Tool-usage task. Once the counter reaches tool_num, the task id is recorded
                    // as complete, and the counter is reset to 0 both in preferences and locally.
                    // A later tool task in the same pass therefore counts from zero. For example,
                    // tool_num "5" with toolNum 7 gives status 1 and toolNum 0. Integer.parseInt
                    // throws on a non-numeric tool_num; inside getData that reaches onError and
                    // then onFail.
                    case "101":
                        if (completeTaskId.contains(task.task_id)) {
                            task.status = 1;
                        } else {
                            if (toolNum >= Integer.parseInt(task.tool_num)) {
                                task.status = 1;
                                completeTaskId.add(task.task_id);
                                SPFTopicUtils.setToolUsedUpdate(0);
                                toolNum = 0;
                            } else {
                                task.status = 0;
                            }
                        }
                        break;
                    case "102":
                        // Theme tasks are recomputed each time from the database count of finished
                        // templates and are not saved as complete.
                        if (GreenDaoUtils.queryThemeFinishedTemplateSize(task.theme_id) >= Integer.parseInt(task.theme_finish_num)) {
                            task.status = 1;
                        } else {
                            task.status = 0;
                        }
                        break;
                    case "103":
                        // A share_type other than "0" or "1" leaves the status as it came from the
                        // bean. The same holds in case "104" for any action_type other than "0".
                        if ("0".equals(task.share_type)) {
                            if (isShareMonkey) {
                                task.status = 1;
                            } else {
                                task.status = 0;
                            }
                        } else if("1".equals(task.share_type)){
                            if (isShareTheme) {
                                task.status = 1;
                            } else {
                                task.status = 0;
                            }
                        }
                        break;
                    case "104":
                        if ("0".equals(task.action_type)) {
                            if (isOpenShop) {
                                task.status = 1;
                            } else {
                                task.status = 0;
                            }
                        }
                        break;
                    case "105":
                        if (loginDay >= Integer.parseInt(task.login_day)) {
                            task.status = 1;
                        } else {
                            task.status = 0;
                        }
                        break;
                    default:
                        break;
                }
                // A done task whose id is in the received-reward list is raised to status 2.
                if (receiveRewardId != null) {
                    if (task.status == 1 && receiveRewardId.contains(task.task_id)) {
                        task.status = 2;
                    }
                }
                // Any open task leaves the whole level at state 0. Statuses 1 and 2 both keep it
                // at 1.
                if (task.status == 0) {
                    levelState = 0;
                }
                if (j == 0) {
                    task.lock = false;
                }
                // A task is locked if the one before it is locked or still open, so tasks unlock
                // in order. For example, if task 0 has status 0, tasks 1 and 2 are both locked.
                if (j > 0) {
                    if (level.core_task.get(j-1).lock) {
                        task.lock = true;
                    } else {
                        task.lock = level.core_task.get(j-1).status == 0;
                    }
                }
                if (receiveRewardId != null) {
                    if (task.status == 1 && receiveRewardId.contains(task.task_id)) {
                        task.status = 2;
                    }
                }
                // Compares against the highest reward number stored so far. Each newly reached
                // number fires the tracking event once and then becomes the new stored maximum.
                if (task.status == 1 && task.reward.rewardNum > SPFTopicUtils.getReachTaskLevel()) {
                    EventUtils.recordThinkDataEvent(Utils.getApp(),
                            "taskreward_activity_reach",
                            "task_num", task.reward.rewardNum, "location",
                            enterLocation);
                    SPFTopicUtils.setReachTaskLevel(task.reward.rewardNum);
                }
            }
            level.status = levelState;
            // Sets the level's rewardStatus: 0 if any task is open, 2 if the level_id is in the
            // received list, and 1 otherwise. Any value other than 2 clears isAllFinish.
            if (levelState != 0) {
                if (receiveRewardId != null) {
                    if (receiveRewardId.contains(level.level_id)) {
                        level.rewardStatus = 2;
                    }  else {
                        level.rewardStatus = 1;
                        isAllFinish = false;
                    }
                } else {
                    level.rewardStatus = 1;
                    isAllFinish = false;
                }
            } else {
                level.rewardStatus = 0;
                isAllFinish = false;
            }
            // Skips the first level (i=1), whose lock was set in getData. Each later level is
            // locked while the level before it has rewardStatus 0. The index of each unlocked
            // level is saved, so the last unlocked index wins.
            if (i > 1) {
                level.lock = data.get(i-1).getLevelData().rewardStatus == 0;
                if (!level.lock) {
                    SPFTopicUtils.setTaskLevel(i);
                }
            }
            // Same one-time reach event as for tasks, but for a level whose reward is ready and
            // not yet received.
            if (level.rewardStatus == 1 && level.rewardNum > SPFTopicUtils.getReachTaskLevel()) {
                EventUtils.recordThinkDataEvent(Utils.getApp(),
                        "taskreward_activity_reach",
                        "task_num", level.rewardNum, "location",
                        enterLocation);
                SPFTopicUtils.setReachTaskLevel(level.rewardNum);
            }
        }
        // Second pass over unlocked levels and unlocked tasks. Each open task is saved as the
        // current task, so the last one in list order overwrites the earlier ones.
        for (int i = 0; i < data.size(); i++) {
            MickeyIpMultipleItem item = data.get(i);
            if (item.getItemType() != 2) {
                continue;
            }
            IpActivityLevelBean level = item.getLevelData();
            if (level.lock) {
                continue;
            }
            for (int j = 0; j < level.core_task.size(); j++) {
                IpActivityTaskBean task = level.core_task.get(j);
                if (task.lock) {
                    continue;
                }
                if (task.status == 0) {
                    LogUtils.log("name=="+task.task_name);
                    SPFTopicUtils.setCurrentTask(task);
                }
            }
        }
        // Saves the completed task ids, including tool tasks completed in this pass, so they stay
        // complete after the counter reset.
        SPFTopicUtils.setCompleteTaskId(gson.toJson(completeTaskId));
    }

    /**
     * Null until getData's map step has run.
     */
    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isAllFinish() {
        return isAllFinish;
    }
}
