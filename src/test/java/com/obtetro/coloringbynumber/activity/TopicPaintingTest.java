/*
 * Stores a template marked as a topic, with a mall address on the server named by the SERVER_URL
 * property, and opens it in TopicNewToolActivity with the two extras that activity's launcher
 * sets. The test then checks that the picture's SVG entity exists, that the mall button is
 * visible, and that clicking it starts WebViewActivity carrying exactly that address. SERVER is a
 * class rule, so JUnit applies it once around the whole class.
 */
package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.Editor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServerRule;

/** A topic picture opens in TopicNewToolActivity, whose mall button opens the shop page. */
@RunWith(RobolectricTestRunner.class)
public class TopicPaintingTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void topicEditorAndMall() throws Exception {
        ImgInfo info = template(3006L, "topic_daisy", "daisy");
        info.setTemplateType("topic");
        info.mallAddress = System.getProperty("SERVER_URL") + "/mall";
        // Stored only after the type and mall address are set, so the stored row carries both.
        GreenDaoUtils.updateTemplate(info);
        // As TopicNewToolActivity.launch puts them.
        Intent intent = new Intent();
        intent.putExtra("enter_with_reward", false);
        intent.putExtra("type_theme", true);
        TopicNewToolActivity a = open(TopicNewToolActivity.class, info, intent).get();
        // A non-null SVG entity shows the picture was read before the mall button is tried.
        assertNotNull(a.pathView.getSvgEntity());
        View mall = a.findViewById(R.id.iv_mall);
        assertEquals(View.VISIBLE, mall.getVisibility());

        mall.performClick();
        // getNextStartedActivity hands back the intent the click started, and the mall address
        // must arrive unchanged as EXTRA_URL.
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(info.mallAddress, shop.getStringExtra(WebViewActivity.EXTRA_URL));
    }
}
