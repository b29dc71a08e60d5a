/*
 * Handles three broadcasts. Boot completion and app replacement restart StepService, but only if
 * IApplication recorded it as running last time. ACTION_ON_STEP_RECEIVED forwards a step change to
 * BaseActivity.notifyOnStepChanged. Before each restart, the running flag is set through
 * StepService.setServiceRunning.
 */
package kr.co.obsavia.walkle.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.util.ILog;

public class StepReceiver extends BroadcastReceiver
{


    /**
     * Custom action; a broadcast carrying it makes this receiver notify BaseActivity of a step
     * change.
     */
    public static final String ACTION_ON_STEP_RECEIVED = "kr.co.obsavia.walkle.ACTION_ON_STEP_RECEIVED";


    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
        {
            ILog.e("Boot Complete");
            IApplication app = (IApplication)context.getApplicationContext();
            boolean isRunning = app.isServiceRunningAtLast();

            // Only a service that was running before is restarted, so a user who had stopped
            // tracking is not restarted by a reboot.
            if(isRunning)
            {
                ILog.e("Boot Complete! service was running. restart service.");
                StepService.setServiceRunning(true);
                Intent serviceIntent = new Intent(context, StepService.class);
                context.startService(serviceIntent);
            }
        }
        else if(intent.getAction().equalsIgnoreCase(ACTION_ON_STEP_RECEIVED)) {
            BaseActivity.notifyOnStepChanged();
        }
        else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED))
        {
            ILog.e("app updated! so have to restart step service if needed!");
            IApplication app = (IApplication)context.getApplicationContext();
            boolean isRunning = app.isServiceRunningAtLast();

            // As on boot, the service is restarted after an update only when it was running last
            // time.
            if(isRunning)
            {
                ILog.e("app updated! service was running. restart service.");
                StepService.setServiceRunning(true);
                Intent serviceIntent = new Intent(context, StepService.class);
                context.startService(serviceIntent);
            }
        }
    }
}
