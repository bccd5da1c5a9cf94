/*
 * Binds the Mickey event's multi-type list with BaseMultiItemQuickAdapter: each item's type picks
 * a registered layout, and convert fills it in. A level card shows up to three tasks. Each task
 * gets a label and an enabled state taken from the level lock, the task lock and the task status.
 * The card registers its task buttons and its gift for item-child clicks, so taps reach whoever
 * listens on the adapter's child-click listener.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;

import java.util.List;

/**
 * The Mickey event list: a header with the theme and shop buttons, one card per level with its
 * three tasks and its gift, and a footer. A task's button carries the task's index as its tag.
 */
public class AdapterMickeyIp extends BaseMultiItemQuickAdapter<MickeyIpMultipleItem, BaseViewHolder> {

    /**
     * These values must match what MickeyIpMultipleItem reports from getItemType, or the item gets
     * no layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LEVEL = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Parallel arrays: index i holds the i-th task's name view and button view, so both arrays
     * must keep the same length and order.
     */
    private static final int[] TASK_NAMES = {R.id.tv_step_1, R.id.tv_step_2, R.id.tv_step_3};
    private static final int[] TASK_BUTTONS = {R.id.tv_step_1_btn, R.id.tv_step_2_btn, R.id.tv_step_3_btn};

    public AdapterMickeyIp(List<MickeyIpMultipleItem> data) {
        super(data);
        addItemType(TYPE_HEADER, R.layout.item_mickey_header);
        addItemType(TYPE_LEVEL, R.layout.item_mickey_level);
        addItemType(TYPE_FOOTER, R.layout.item_mickey_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MickeyIpMultipleItem item) {
        // Footer items need no binding and fall through to default.
        switch (item.getItemType()) {
            case TYPE_HEADER:
                helper.addOnClickListener(R.id.mickey_header_left_btn);
                helper.addOnClickListener(R.id.mickey_header_right_btn);
                break;
            case TYPE_LEVEL:
                bindLevel(helper, item.getLevelData());
                break;
            default:
                break;
        }
    }

    private void bindLevel(BaseViewHolder helper, IpActivityLevelBean level) {
        if (level == null) {
            return;
        }
        helper.setText(R.id.tv_level_title, mContext.getString(R.string.mickey_level_title, level.level_id));
        for (int i = 0; i < TASK_BUTTONS.length; i++) {
            // A null task list, or fewer than three tasks, leaves rows without a task. For
            // example, two tasks hide the third name and button.
            IpActivityTaskBean task = level.core_task != null && i < level.core_task.size() ? level.core_task.get(i) : null;
            helper.setGone(TASK_NAMES[i], task != null);
            helper.setGone(TASK_BUTTONS[i], task != null);
            if (task == null) {
                continue;
            }
            helper.setText(TASK_NAMES[i], task.task_name);
            TextView button = helper.getView(TASK_BUTTONS[i]);
            // The tag is the task's index, so a click handler can tell which of the level's tasks
            // was tapped.
            button.setTag(i);
            int text;
            // A lock on the level or on the task overrides the status. Otherwise status 1 shows
            // the claim label, 2 the claimed label, and any other value the go label.
            if (level.lock || task.lock) {
                text = R.string.mickey_task_locked;
            } else if (task.status == 1) {
                text = R.string.mickey_task_claim;
            } else if (task.status == 2) {
                text = R.string.mickey_task_claimed;
            } else {
                text = R.string.mickey_task_go;
            }
            button.setText(text);
            // Disabled when locked or already claimed (status 2). For example, an unlocked task
            // with status 1 stays clickable.
            button.setEnabled(!level.lock && !task.lock && task.status != 2);
            helper.addOnClickListener(TASK_BUTTONS[i]);
        }
        // The gift is bright once it can be claimed and faded after it is claimed.
        helper.getView(R.id.iv_gift).setAlpha(level.rewardStatus == 1 ? 1F : 0.4F);
        // Registered whatever the reward status is, so a faded gift still reports its taps.
        helper.addOnClickListener(R.id.iv_gift);
    }
}
