/*
 * Builds one SpannableStringBuilder through chained calls: append marks where the newest piece
 * starts, and each style method spans from that mark to the current end. Several styles can stack
 * on one piece, and a span never grows over pieces appended after it.
 */
package com.meta.android.mpg.mix.util2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

/**
 * Styled text built piece by piece; each style call applies to the piece appended last.
 */
public class SpanTextBuilder {
    /**
     * The colour of {@link Builder#highlight()}: the SDK's orange.
     */
    private static final int HIGHLIGHT_COLOR = 0xFFFF7222;

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * Start of the piece appended last; it is 0 before any append, so a style applied then
         * covers an empty range.
         */
        private int start;

        public Builder append(CharSequence piece) {
            start = text.length();
            text.append(piece);
            return this;
        }

        private Builder span(Object span) {
            // EXCLUSIVE_EXCLUSIVE keeps later text out of the span: append("Pay
            // ").append("5").highlight().append(" now") colours only "5", which is chars 4 to 5.
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setForegroundColor(int color) {
            return span(new ForegroundColorSpan(color));
        }

        public Builder setForegroundColor(String color) {
            // Color.parseColor throws IllegalArgumentException on text it can't read, such as a
            // misspelled name; "#FF7222" and "#80FF7222" both parse.
            return setForegroundColor(Color.parseColor(color));
        }

        public Builder setColor(String color) {
            return setForegroundColor(color);
        }

        public Builder color(String color) {
            return setForegroundColor(color);
        }

        public Builder highlight() {
            return setForegroundColor(HIGHLIGHT_COLOR);
        }

        /**
         * The size in pixels.
         */
        public Builder setTextSize(int px) {
            // The one-argument AbsoluteSizeSpan is in pixels, so convert dp first, for example
            // with DisplayUtils.dp2px.
            return span(new AbsoluteSizeSpan(px));
        }

        public Builder textSize(int px) {
            return setTextSize(px);
        }

        public Builder bold(boolean bold) {
            // Passing false adds nothing, and it doesn't undo an earlier bold span on the piece.
            return bold ? span(new StyleSpan(Typeface.BOLD)) : this;
        }

        /**
         * Makes the piece clickable (the TextView needs a LinkMovementMethod); it keeps its own
         * colour and is underlined when asked.
         */
        public Builder setClickSpan(final View.OnClickListener listener, final boolean underline) {
            return span(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super.updateDrawState isn't called, so the TextView's link colour is never
                    // applied and underlining follows only the flag.
                    ds.setUnderlineText(underline);
                }
            });
        }

        public Builder setClick(View.OnClickListener listener, boolean underline) {
            return setClickSpan(listener, underline);
        }

        public Builder appendClickable(View.OnClickListener listener, boolean underline) {
            // Appends no text; like setClickSpan, it makes the piece appended last clickable.
            return setClickSpan(listener, underline);
        }

        public Spannable build() {
            // Returns the builder's own object rather than a copy, so later calls on this Builder
            // change text already handed out.
            return text;
        }

        public Spannable create() {
            return build();
        }
    }
}
