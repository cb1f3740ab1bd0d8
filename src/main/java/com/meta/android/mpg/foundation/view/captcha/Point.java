/*
 * Holds one x/y coordinate pair that Gson writes under the keys "x" and "y".
 */
package com.meta.android.mpg.foundation.view.captcha;

import com.google.gson.annotations.SerializedName;

public class Point {
    @SerializedName(value = "x")
    public double pointX;
    @SerializedName(value = "y")
    public double pointY;

    public Point(double pointX, double pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }
}
