/*
 * Opens a template in the texture editor with enter_with_reward set to false, switches texture
 * mode on, and paints one region of the third colour. This checks that exactly one region ends up
 * painted.
 */
package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.Editor.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.obtetro.coloringbynumber.database.ImgInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServerRule;

/** The texture-colour editor opens a template the way startWithReward does and paints in texture mode. */
@RunWith(RobolectricTestRunner.class)
public class TexturePaintingTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void opensAndPaintsInTextureMode() throws Exception {
        ImgInfo info = template(5009L, "texture_squares", "squares");
        Intent intent = new Intent();
        // An explicit false here, so the editor starts without the reward path.
        intent.putExtra("enter_with_reward", false);
        TexturePathActivity a = open(TexturePathActivity.class, info, intent).get();
        assertEquals(5, colours(a).getAdapter().getItemCount());
        // Texture mode is switched on before a colour is chosen, so the paint below is done with
        // the texture.
        a.enableColorTexture();
        choose(a, 2);
        paintSelected(a);
        assertEquals(1, painted(a));
    }
}
