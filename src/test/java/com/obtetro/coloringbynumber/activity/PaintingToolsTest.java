package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.Editor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AppServerRule;

/** The find and brush tools spend their stored counts; reward videos give a hint back and the tool gift. */
@RunWith(RobolectricTestRunner.class)
public class PaintingToolsTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void toolsSpendCountsAndRewardVideoGrantsHint() throws Exception {
        PainByNumberInfoBean stored = GreenDaoUtils.queryAppInfoBean();
        stored.setEditHintCount(1);
        stored.setToolBrushCount(2);
        GreenDaoUtils.updateAppInfoBean();
        ImgInfo info = template(2006L, "tools_daisy", "daisy");
        ActivityController<NewToolPathActivity> c = open(info);
        NewToolPathActivity a = c.get();
        TextView hints = a.findViewById(R.id.tv_tool_find_num);
        TextView brushes = a.findViewById(R.id.tv_tool_brush_num);
        assertEquals("1", hints.getText().toString());
        assertEquals("2", brushes.getText().toString());

        // Find: one hint spent; at none the button offers the free (reward video) hint.
        a.findViewById(R.id.iv_tool_find).performClick();
        idle(500);
        assertEquals(a.getString(R.string.light_ad), hints.getText().toString());
        assertEquals(0, GreenDaoUtils.queryAppInfoBean().getEditHintCount());

        // With none left, find plays a reward video, which gives one hint back (shown on the
        // find button, not the brush count).
        Thread.sleep(900);
        a.findViewById(R.id.iv_tool_find).performClick();
        idle(3000);
        assertEquals(1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals("1", hints.getText().toString());

        // A colour's last region brings the tool gift; its video, the second on this screen,
        // opens the gift, and "Get it" adds its tool.
        AdapterSelectPaintColor adapter = (AdapterSelectPaintColor) colours(a).getAdapter();
        int single = 0;
        while (adapter.getItem(single).getBlockCount() != 1) {
            single++;
        }
        choose(a, single);
        paintSelected(a);
        idle(2000);
        View gift = a.findViewById(R.id.lottie_gift_move_vg);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        idle(1000);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int n = Integer.parseInt(((TextView) popup.findViewById(R.id.tv_gift_add_tool_num)).getText().toString().substring(1));
        popup.findViewById(R.id.tv_receive_gift).performClick();
        idle(3000);
        PainByNumberInfoBean now = GreenDaoUtils.queryAppInfoBean();
        assertEquals(3 + n, now.getEditHintCount() + now.getToolBrushCount());
        assertEquals(String.valueOf(now.getEditHintCount()), hints.getText().toString());
        assertEquals(String.valueOf(now.getToolBrushCount()), brushes.getText().toString());

        // Brush: one brush spent.
        int left = now.getToolBrushCount() - 1;
        Thread.sleep(900);
        a.findViewById(R.id.iv_tool_brush).performClick();
        idle(500);
        assertEquals(String.valueOf(left), brushes.getText().toString());
        // It runs for its stored time (15 s): half a second in, most of its arc is left.
        assertTrue(((ImageViewToolBrush) a.findViewById(R.id.iv_tool_brush)).getSweepAngleRatio() < 1F);
        c.pause();
        assertEquals(left, GreenDaoUtils.queryAppInfoBean().getToolBrushCount());
    }
}
