/*
 * Static helpers that each build one named analytics event with EventBuilder and send it at once.
 * InitManager reports the start event, and InitRequestCallback reports success, failure and the
 * maintenance screen. The update-dialog helpers record what the player does around an app update.
 */
package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.mix.analytics2.EventBuilder;

public class InitReporter {
    public static void reportInitStart() {
        EventBuilder.create("event_intermodal_sdk_init")
                .send();
    }

    public static void reportUpdateDialogUserClick(String area) {
        EventBuilder.create("event_intermodal_sdk_update_dialog_user_click")
                .addParam("area", area)
                .send();
    }

    /**
     * Both values go out as strings, so InitRequestCallback converts its int error code with
     * String.valueOf before calling.
     */
    public static void reportInitFail(String errCode, String errMsg) {
        EventBuilder.create("event_intermodal_sdk_init_fail")
                .addParam("err_code", errCode)
                .addParam("err_msg", errMsg)
                .send();
    }

    /**
     * Unlike the other parameters, is_force is added as a boolean rather than a string.
     */
    public static void reportUpdateDialogShow(boolean isForceUpdate) {
        EventBuilder.create("event_intermodal_sdk_update_dialog_show")
                .addParam("is_force", isForceUpdate)
                .send();
    }

    public static void reportInitSuccess() {
        EventBuilder.create("event_intermodal_sdk_init_success")
                .send();
    }

    public static void reportUpdateStartDownload() {
        EventBuilder.create("event_intermodal_sdk_update_start_download")
                .send();
    }

    public static void reportMaintenanceShow() {
        EventBuilder.create("event_intermodal_sdk_init_maintenance_dialog_show")
                .send();
    }

    public static void reportUpdateDownloadResult(String result, String reason) {
        EventBuilder.create("event_intermodal_sdk_update_download_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }
}
