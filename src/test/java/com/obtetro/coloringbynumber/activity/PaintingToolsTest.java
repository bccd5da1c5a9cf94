package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.Editor.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AppServerRule;

/** J19: the find and brush tools spend their stored counts; a reward video gives a hint back. */
@RunWith(RobolectricTestRunner.class)
public class PaintingToolsTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void toolsSpendCountsAndRewardVideoGrantsHint() throws Exception {
        PainByNumberInfoBean stored = GreenDaoUtils.queryAppInfoBean();
        stored.setEditHintCount(1);
        stored.setToolBrushCount(1);
        GreenDaoUtils.updateAppInfoBean();
        ImgInfo info = template(2006L, "tools_daisy", "daisy");
        ActivityController<NewToolPathActivity> c = open(info);
        NewToolPathActivity a = c.get();
        TextView hints = a.findViewById(R.id.tv_tool_find_num);
        TextView brushes = a.findViewById(R.id.tv_tool_brush_num);
        assertEquals("1", hints.getText().toString());
        assertEquals("1", brushes.getText().toString());

        // Find: one hint spent; at none the button offers the free (reward video) hint.
        a.findViewById(R.id.iv_tool_find).performClick();
        idle(500);
        assertEquals(a.getString(R.string.light_ad), hints.getText().toString());
        assertEquals(0, GreenDaoUtils.queryAppInfoBean().getEditHintCount());

        // With none left, find plays a reward video, which gives one hint back.
        Thread.sleep(900);
        a.findViewById(R.id.iv_tool_find).performClick();
        idle(1000);
        assertEquals(1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals("1", hints.getText().toString());

        // Brush: one brush spent.
        Thread.sleep(900);
        a.findViewById(R.id.iv_tool_brush).performClick();
        idle(500);
        assertEquals(a.getString(R.string.light_ad), brushes.getText().toString());
        c.pause();
        assertEquals(0, GreenDaoUtils.queryAppInfoBean().getToolBrushCount());
    }
}
