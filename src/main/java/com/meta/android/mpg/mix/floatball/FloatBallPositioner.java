/*
 * Contract through which a ball stores and reads back its x, y position.
 */
package com.meta.android.mpg.mix.floatball;

/**告诉外界悬浮球的位置*/
public interface FloatBallPositioner {
    void setPosition(int x, int y);
    /**返回0，1是x,y*/
    int[] getPosition();
}
