/*
 * Callback that receives the bonus id when the acquire button in the acquire popup is tapped.
 */
package com.meldevio.socialbonus.socialLink;

public interface OnAcquireClickListener {

    void onAcquireClick(int bonusId);
}
