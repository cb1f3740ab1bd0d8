/*
 * Builds the timer pill in code: a horizontal LinearLayout with a dark rounded background, a small
 * coloured square dot, and then a white text label 8 dp to its right, all centred.
 * setChronometerText changes the label after construction.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.mix.util2.DisplayUtils;

/**
 * 记录计时界面
 */
public class RecordChronometerView extends LinearLayout {

    private TextView timeText;

    public RecordChronometerView(Context context) {
        this(context, null);
    }

    public RecordChronometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * All eight entries (the x and y radius for each of the four corners) are 50 dp. This is
     * larger than the default 29 dp window height, which gives the shape pill-like ends.
     */
    private ShapeDrawable createBackground() {
        int cornerSize = DisplayUtils.dp2px(getContext(), 50);
        float[] outerRadius = new float[8];
        outerRadius[0] = cornerSize;
        outerRadius[1] = cornerSize;
        outerRadius[2] = cornerSize;
        outerRadius[3] = cornerSize;
        outerRadius[4] = cornerSize;
        outerRadius[5] = cornerSize;
        outerRadius[6] = cornerSize;
        outerRadius[7] = cornerSize;
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable background = new ShapeDrawable(roundRectShape);
        background.getPaint().setColor(Color.parseColor("#333333"));
        return background;
    }

    /**
     * An 11 dp square dot drawn with a background colour rather than an image.
     */
    private View createDot(Context context) {
        ImageView dotImg = new ImageView(context);
        int dotSize = DisplayUtils.dp2px(context, 11);
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        dotImg.setLayoutParams(params);
        dotImg.setBackgroundColor(Color.parseColor("#d4430c"));
        return dotImg;
    }

    /**
     * The left margin puts space between the text and the dot. The text size is left at its
     * default.
     */
    private TextView createTimeText(Context context) {
        TextView timeText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = DisplayUtils.dp2px(context, 8);
        timeText.setLayoutParams(textParams);
        timeText.setTextColor(Color.WHITE);
        return timeText;
    }

    /**
     * The dot is added before the text, so in the horizontal layout it sits to the left. timeText
     * is kept for setChronometerText.
     */
    public void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackground(createBackground());

        setGravity(Gravity.CENTER);
        View dotImg = createDot(context);
        addView(dotImg);


        timeText = createTimeText(context);
        addView(timeText);
    }

    /**
     * Ignores the text when timeText has not been created.
     */
    public void setChronometerText(String text) {
        if (null != timeText) {
            timeText.setText(text);
        }
    }
}
