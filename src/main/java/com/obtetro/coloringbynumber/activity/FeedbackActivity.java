/*
 * Collects a free-text message and a contact from two text fields. On submit it logs both as one
 * "feedback_submit" event through EventUtils, shows a thank-you toast and closes. The back button
 * closes without sending anything. A message that is empty after trimming is refused with a toast,
 * and the screen stays open.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.EventUtils;

/**
 * Lets the user write a question or a problem with a purchase, with a way to be contacted; the
 * text is sent as an analytics event, as the app's surveys are.
 */
public class FeedbackActivity extends AppCompatActivity {

    /**
     * Starts the screen with no extras, since onCreate reads nothing from the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EditText contentView = findViewById(R.id.feedback_content_et);
        EditText contactView = findViewById(R.id.feedback_contact_et);
        findViewById(R.id.feedback_back).setOnClickListener(v -> finish());
        findViewById(R.id.feedback_submit).setOnClickListener(v -> {
            // Trimmed so that a message of only spaces counts as empty; the contact is trimmed
            // too, but it may stay empty.
            String content = contentView.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The event name is followed by key/value pairs: content first, then contact.
            EventUtils.logEvent(this, "feedback_submit", "content", content,
                    "contact", contactView.getText().toString().trim());
            Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
