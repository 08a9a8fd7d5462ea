/*
 * Each helper only wraps a TextView reference, so helpers made by separate of calls act on the
 * same text: cancel finds spans by type, not by the helper that set them.
 */
package com.wellarix.thermometer.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Makes a TextView's characters jump one after another (a wave of JumpingBeansSpan) until cancel,
 * which puts the plain text back. Calls chain: ScanTextHelper.of(view).cancel().start().
 */
public final class ScanTextHelper {
    private static final int DURATION = 1300;
    private final TextView textView;

    private ScanTextHelper(TextView textView) {
        this.textView = textView;
    }

    public static ScanTextHelper of(TextView textView) {
        return new ScanTextHelper(textView);
    }

    public ScanTextHelper start() {
        CharSequence text = textView.getText();
        int length = text.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < length; i++) {
            // Each character's delay step is DURATION/3/length: ten characters give 1300/3 = 433,
            // then 43 ms per character, spreading the wave over about a third of the cycle.
            builder.setSpan(new JumpingBeansSpan(textView, DURATION, i, DURATION / 3 / Math.max(length, 1), 0.65f),
                    i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        return this;
    }

    public ScanTextHelper cancel() {
        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            JumpingBeansSpan[] spans = spanned.getSpans(0, spanned.length(), JumpingBeansSpan.class);
            if (spans.length > 0) {
                for (JumpingBeansSpan span : spans) {
                    span.release();
                }
                // Replacing the text with its plain String drops every span, not only the jumping
                // ones.
                textView.setText(text.toString());
            }
        }
        return this;
    }
}
