package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.graphics.drawable.Drawable;

/**
 * The ball's look: its size in px, its picture and where it first shows.
 */
public class FloatBallConfig {
    public enum Position {
        /** At the left edge, near the top. */
        LEFT_TOP
    }

    /**
     * Used for both width and height.
     */
    public final int size;
    public final Drawable icon;
    /**
     * FloatBall always starts the ball at LEFT_TOP's place.
     */
    public final Position position;

    public FloatBallConfig(int size, Drawable icon, Position position) {
        this.size = size;
        this.icon = icon;
        this.position = position;
    }
}
