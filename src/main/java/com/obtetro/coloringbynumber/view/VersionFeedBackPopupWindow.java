/*
 * A full-screen survey popup. Its main panel offers like, dislike and cancel buttons plus a text
 * box with a confirm button. Each choice records an analytics event through EventUtils; like and
 * confirm also dismiss the popup and show a fixed toast. Dislike records its event and swaps to a
 * sub panel instead of closing. showBigVersionPopupWindow records a show event and places the
 * window at the parent's top-left.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.EventUtils;

public class VersionFeedBackPopupWindow extends PopupWindow implements View.OnClickListener {

    public Context mContext;
    public EditText mEditText;

    public LinearLayout mSurveyMainLl;
    public LinearLayout mSurveySubLl;

    public VersionFeedBackPopupWindow(Context context) {
        mContext = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_version_feedback, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); //设置popup宽度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT); //设置popup高度
        setClippingEnabled(false);

        contentView.findViewById(R.id.version_feedback_cancel_btn).setOnClickListener(this);
        contentView.findViewById(R.id.version_feedback_confirm_btn).setOnClickListener(this);
        contentView.findViewById(R.id.like_tv).setOnClickListener(this);
        contentView.findViewById(R.id.dislike_tv).setOnClickListener(this);

        mEditText = contentView.findViewById(R.id.version_feedback_et);
        mEditText.setOnClickListener(this);

        mSurveyMainLl = contentView.findViewById(R.id.survey_main_window);
        mSurveySubLl = contentView.findViewById(R.id.survey_sub_window);
        // Each new instance starts on the main panel; the sub panel is reached only through
        // dislike.
        mSurveyMainLl.setVisibility(View.VISIBLE);
        mSurveySubLl.setVisibility(View.GONE);

        // A focusable popup takes key input, which the EditText needs for typing, and a back press
        // closes it.
        setFocusable(true);
        setAnimationStyle(R.style.anim_popupWindow);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.version_feedback_cancel_btn) {
            dismiss();
        } else if (i == R.id.version_feedback_confirm_btn) {
            dismiss();
            // A null text becomes an empty string, so the event is always sent with a content
            // value, even when the box was left blank.
            String feedback = mEditText.getText() == null ? "" : mEditText.getText().toString();
            EventUtils.recordThinkDataEvent(mContext, "survey_submit", "content", TextUtils.isEmpty(feedback) ? "" : feedback);
            Toast.makeText(mContext, "谢谢您的支持", Toast.LENGTH_SHORT).show();
        } else if (i == R.id.version_feedback_et) {
            // Tapping the box asks for the keyboard explicitly, since the popup alone may not
            // raise it.
            showSoftInputFromWindow(mEditText);
        } else if (i == R.id.like_tv) {
            dismiss();
            EventUtils.recordThinkDataEvent(mContext, "survey_like");
            Toast.makeText(mContext, "谢谢您的支持", Toast.LENGTH_SHORT).show();
        } else if (i == R.id.dislike_tv) {
            // Dislike does not dismiss; switching panels lets the user type a reason and send it
            // with confirm.
            EventUtils.recordThinkDataEvent(mContext, "survey_dislike");
            mSurveyMainLl.setVisibility(View.GONE);
            mSurveySubLl.setVisibility(View.VISIBLE);
        }
    }

    public void showBigVersionPopupWindow(View v) {
        EventUtils.recordThinkDataEvent(mContext, "survey_show");
        // NO_GRAVITY with zero offsets places the full-screen window at the top-left of the
        // parent's window.
        showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    public void showSoftInputFromWindow(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard for this EditText, even though
        // the request did not come from an explicit user action on the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
}
