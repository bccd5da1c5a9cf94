/*
 * Coloring screen built on NewToolPathActivity that turns on color-texture drawing in the path
 * view and handles the save and share buttons itself. Both launchers put the image id under
 * "svg_path" along with the reward flag; startForTheme also marks the theme case and waits for a
 * result.
 */
package com.obtetro.coloringbynumber.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import callback.TextureCallback;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.EventUtils;
import app.prefs.ShareIntents;

import java.io.File;

public class TexturePathActivity extends NewToolPathActivity implements TextureCallback {
    /**
     * Starts the screen without asking for a result, so it works with any Context.
     */
    public static void startWithReward(Context context, long imgId, boolean unlockWithReward) {
        Intent i = new Intent(context, TexturePathActivity.class);
        i.putExtra("svg_path", imgId);
        i.putExtra("enter_with_reward", unlockWithReward);
        context.startActivity(i);
    }

    /**
     * Casts the context to Activity, so it needs an Activity; request code 1 returns to the
     * caller's onActivityResult.
     */
    public static void startForTheme(Context context, long imgId, boolean unlockWithReward) {
        Intent intent = new Intent(context, TexturePathActivity.class);
        intent.putExtra("svg_path", imgId);
        intent.putExtra("type_theme", true);
        intent.putExtra("enter_with_reward", unlockWithReward);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void enableColorTexture() {
        // Called through TextureCallback; it switches the path view into texture coloring.
        pathView.setIsColorTexture(true);
    }

    @Override
    public void handleShareClick() {
        // As in the base handleShareClick, exit is unblocked at the start of every call.
        exitBlocked = false;
        // The share helper is created on first use and kept for later taps.
        if(colorPanelBinding==null)colorPanelBinding=new ShareIntents();
        // The last clicked view decides the action: the album button saves, and the more button
        // shares.
        if (clickedView != null) {
            switch (clickedView.getId()) {
                case R.id.share_album_rv:
                    if(hintTextView!=null) {
                        hintTextView.clearAnimation();
                        hintTextView.setText(getString(R.string.saved));
                        // Sends handler message 141 after 4000 ms, once the saved hint has been
                        // shown.
                        handler.sendEmptyMessageDelayed(141,4000);
                    }
                    // exportAsVideo keeps this screen from saving more than once.
                    if(!exportAsVideo){
                        exportAsVideo = true;
                        saveImageToGallery();
                    }
                    break;
                case R.id.share_more_rv:
                    if(localShareImageView!=null)localShareImageView.clearAnimation();
                    if(imgInfo!=null)EventUtils.logEvent(this,"tap_share",EventUtils.buildParams(imgInfo));
                    // Uses the same folder and imageName that the saved .jpg is expected to have,
                    // so an earlier save can be shared without saving again.
                    File sharFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number//" + imageName + ".jpg");
                    String path=sharFile.getAbsolutePath();
                    if(sharFile.exists())
                        colorPanelBinding.shareMedia(getApplicationContext(),getString(R.string.tell_friend_text),getString(R.string.tell_friend_text),path,"image");
                    else {
                        // When the file is absent, it is saved before sharing. exportAsVideo is
                        // set so a later save tap won't save again.
                        exportAsVideo = true;
                        saveImageToGallery();
                        // Shares the same path right after saveImageToGallery returns.
                        colorPanelBinding.shareMedia(getApplicationContext(),getString(R.string.tell_friend_text),getString(R.string.tell_friend_text),path,"image");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void sendRefreshMessage() {
        // Asks the inherited handler to do its refresh work by sending message 102.
        handler.sendEmptyMessage(102);
    }
}
