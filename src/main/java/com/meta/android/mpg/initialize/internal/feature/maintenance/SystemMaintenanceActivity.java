/*
 * Blocking notice screen for a game closed for maintenance, startable from any context. It
 * inflates its layout by resource name and fills title and content from the maintenance notice in
 * the SDK's init config; with no notice the layout's own texts stay.
 */
package com.meta.android.mpg.initialize.internal.feature.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.bean.MaintenanceNotice;
import com.meta.android.mpg.mix.core.SdkCore;

/**
 * Shown when the init config says the game is not open (status false), with the server's
 * maintenance notice.
 */
public class SystemMaintenanceActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        // NEW_TASK lets a non-activity context, such as the application, start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are looked up by name at runtime, so a renamed resource fails only when
        // this screen opens.
        setContentView(ResUtils.getLayout(this, "mpg_activity_system_maintenance"));
        MaintenanceNotice notice = SdkCore.getInstance().getInitConfig().maintainNotice;
        if (notice != null) {
            ((TextView) ResUtils.findView(this, "tv_maintenance_title")).setText(notice.title);
            ((TextView) ResUtils.findView(this, "tv_maintenance_content")).setText(notice.content);
        }
    }
}
