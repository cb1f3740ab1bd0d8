/*
 * Reads the float-ball game-circle toggle from the host library, falling back to false if the
 * lookup or cast throws.
 */
package com.meta.android.mpg.mix.analytics;

public class ControlSwitch {
    public static boolean isFloatBallGameCircleOpen() {
        boolean open = false;
        try {
            open = (Boolean) AnalyticsReflector.getInstance().getToggleValue("control_float_ball_game_circle_open", false);
        } catch (Exception e) {

        }
        return open;
    }

}
