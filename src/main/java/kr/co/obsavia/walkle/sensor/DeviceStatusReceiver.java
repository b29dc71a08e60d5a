/*
 * When the screen is unlocked and a user is signed in, checks how long ago the stored record was
 * last synced. If that is more than 26 minutes, it posts the current step record to the server. On
 * success, the server's updateDate replaces the stored one and the profile is saved, which
 * restarts the interval for the next unlock. Parse and request failures are only logged.
 */
package kr.co.obsavia.walkle.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.util.ILog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatusReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT))
        {
            ILog.e("USER_PRESENT!!!!");
            if(MyProfile.getInstance().getUserId() != null && MyProfile.getInstance().getUserId().length() > 0)
            {
                try{
                    String lastUpdateTime = MyProfile.getInstance().getRecordData().getUpdateDate();
                    // currTime is formatted in the default zone and is used only for the log line.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String currTime = sdf.format(new Date());
                    ILog.e("lastUpdate Time = " + lastUpdateTime + " / currTime = " + currTime);

                    // The zone is switched after formatting currTime, so the stored updateDate is
                    // parsed as a UTC time.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // A malformed updateDate throws here and is caught below, so no update is sent
                    // on this unlock.
                    long lastUpdateMillis = sdf.parse(lastUpdateTime).getTime();

                    long now = new Date().getTime();

                    // 시간 차이 구하기 (초 단위)
                    long sec = ( now - lastUpdateMillis )/1000;
                    // The threshold is 26 minutes, or 1560 seconds: a gap of 1500 seconds sends
                    // nothing, while 1600 seconds triggers requestRecordUpdate.
                    int gap = 26 * 60;
                    if(sec > gap)
                    {
                        ILog.e("리퀘스트 해야함!");
                        requestRecordUpdate(context);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void requestRecordUpdate(Context context)
    {
        NetworkRequest req = new NetworkRequest();
        req.addParam("id", MyProfile.getInstance().getUserId());

        RecordData record = MyProfile.getInstance().getRecordData();
        req.addParam("today_record", String.valueOf(record.getToday()));
        req.addParam("this_week_record", String.valueOf(record.getThisWeek()));
        req.addParam("total_record", String.valueOf(record.getTotal()));
        req.addParam("best_record", record.getBestRecord());

        String sensorType;
        // The server is told which step source is used: "step" when
        // StepService.isKitKatWithStepCounter reports true, otherwise "accel".
        if(StepService.isKitKatWithStepCounter(context.getPackageManager()))
            sensorType = "step";
        else
            sensorType = "accel";
        req.addParam("sensor",sensorType);

        req.requestAPI_POST(NetworkAPI.API_RECORD_UPDATE, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                try
                {
                    JSONObject obj = new JSONObject(jsonData);
                    // getString throws if updateDate is missing. The stored date then stays
                    // unchanged, so the next unlock past the gap requests again.
                    String updateDate = obj.getString("updateDate");
                    MyProfile.getInstance().getRecordData().setUpdateDate(updateDate);
                    MyProfile.getInstance().saveMyProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                ILog.e("background request record update failure!");
            }
        });
    }
}
