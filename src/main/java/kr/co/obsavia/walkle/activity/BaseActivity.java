/*
 * Serves as a base activity that fans out step-count and login/logout changes to every registered
 * listener, and gives subclasses shared helpers for progress and error dialogs, update prompts,
 * step-service control and analytics. Each instance registers itself as a step callback and login
 * listener in onCreate and unregisters in onDestroy, so subclasses only override onStepsChanged,
 * onLogin or onLogout. notifyOnStepChanged reads the current RecordData from MyProfile and passes
 * it through m_mainStepCallback to every registered callback. The listener lists and the most
 * recently resumed activity are held in static fields shared by all activities.
 */
package kr.co.obsavia.walkle.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.CheckUpdateResponse;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.MyProfile.LoginStateChangedListener;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.dialog.CustomDialog;
import kr.co.obsavia.walkle.dialog.CustomDialog.DialogType;
import kr.co.obsavia.walkle.dialog.CustomProgressDialog;
import kr.co.obsavia.walkle.sensor.StepService;
import kr.co.obsavia.walkle.sensor.StepService.StepCallback;

public class BaseActivity extends FragmentActivity implements StepCallback, LoginStateChangedListener {
    /**
     * Assigned in onResume, so it refers to the most recently resumed activity; nothing in this
     * class resets it.
     */
    private static BaseActivity TOP_ACTIVITY = null;

    /**
     * Created lazily on the first add; while it is null the notify methods treat it as having no
     * listeners.
     */
    private static ArrayList<StepCallback> m_arrStepCallback;

    private static ArrayList<LoginStateChangedListener> m_arrLoginStateChangedListener;

    /**
     * 걸음수 변경시 통지되는 걸음 수 콜백
     */
    private static StepCallback m_mainStepCallback = new StepCallback() {

        @Override
        public void onStepsChanged(int todayRecord, int weeklyRecord, int totalRecord, String bestRecord) {
            if (m_arrStepCallback != null) {
                for (StepCallback step : m_arrStepCallback) {
                    if (step != null) {
                        step.onStepsChanged(todayRecord, weeklyRecord, totalRecord, bestRecord);
                    }
                }
            }
        }

    };

    /**
     * 걸음 수 콜백 통지
     */
    public static void notifyOnStepChanged() {
        if (m_mainStepCallback != null) {

            // The values come from MyProfile's RecordData rather than from the caller, so any code
            // that has updated that record can trigger a refresh without passing numbers.
            RecordData recordData = MyProfile.getInstance().getRecordData();

            m_mainStepCallback.onStepsChanged(
                    recordData.getToday(),
                    recordData.getThisWeek(),
                    recordData.getTotal(),
                    recordData.getBestRecord());
        }
    }

    /**
     * 걸음 변화를 통보받을 콜백을 추가한다.
     *
     * @param callback
     */
    public static void addStepCallback(StepCallback callback) {
        // Duplicates are not checked, so adding the same callback twice delivers each update to it
        // twice; ArrayList.remove drops only one occurrence per call.
        if (m_arrStepCallback == null) {
            m_arrStepCallback = new ArrayList<>();
        }

        m_arrStepCallback.add(callback);

    }

    /**
     * 하고 있던 걸음 변화 콜백을 삭제한다.
     *
     * @param callback : 삭제할 걸음 변화 통보 콜백
     */
    public static void removeStepCallback(StepCallback callback) {
        if (m_arrStepCallback != null) {
            m_arrStepCallback.remove(callback);
        }
    }

    /**
     * 로그인/로그아웃 상태 변화를 받을 콜백을 추가한다.
     *
     * @param listener
     */
    public static void addLoginStateChangedListener(LoginStateChangedListener listener) {
        // Same lazy creation as the step list; entries are not null-checked when notified, so a
        // null listener must not be added.
        if (m_arrLoginStateChangedListener == null) {
            m_arrLoginStateChangedListener = new ArrayList<>();
        }

        m_arrLoginStateChangedListener.add(listener);
    }

    /**
     * 로그인/로그아웃 상태 변화를 받을 콜백을 제거한다.
     *
     * @param listener
     */
    public static void removeLoginStateChangedListener(LoginStateChangedListener listener) {
        if (m_arrLoginStateChangedListener != null) {
            m_arrLoginStateChangedListener.remove(listener);
        }
    }

    /**
     * 등록된 리스너들에게 로그인을 통지한다.
     */
    public static void notifyOnLogin() {
        if (m_arrLoginStateChangedListener != null) {
            for (LoginStateChangedListener listener : m_arrLoginStateChangedListener) {
                listener.onLogin();
            }
        }
    }

    /**
     * 등록된 리스너들에게 로그아웃을 통지한다.
     */
    public static void notifyOnLogout() {
        if (m_arrLoginStateChangedListener != null) {
            for (LoginStateChangedListener listener : m_arrLoginStateChangedListener) {
                listener.onLogout();
            }

        }
    }

    /**
     * m_requestCount counts overlapping network requests so that one progress dialog covers them
     * all; m_progress is the dialog currently shown.
     */
    private int m_requestCount;
    private CustomProgressDialog m_progress;

    /**
     * 네트워크 요청 수를 늘리고, 첫 요청이면 진행 다이얼로그를 보여준다.
     */
    public void showNetworkProgressDialog() {
        m_requestCount++;

        // Only the call that brings the count to 1 creates a dialog. For example, two overlapping
        // requests take the count to 1 then 2 with one dialog shown; two dismiss calls take it to
        // 1 then 0, and only the second one hides it.
        if (m_requestCount <= 1) {
            // A leftover dialog from an earlier cycle is dismissed first, so two dialogs are never
            // stacked.
            if (m_progress != null) {
                m_progress.dismiss();
                m_progress = null;
            }

            m_progress = new CustomProgressDialog(this);
            m_progress.show();
        }
    }

    public void dismissNetworkProgressDialog() {
        m_requestCount--;

        // Hides the dialog only once every outstanding request has finished, that is, when the
        // count reaches 0 or below.
        if (m_progress != null && m_requestCount <= 0) {
            m_progress.dismiss();
        }
    }

    public void dismissAllNetworkProgressDialog() {
        // Resets the counter and drops the dialog however many requests are still pending, so the
        // next showNetworkProgressDialog starts a fresh dialog.
        m_requestCount = 0;

        if (m_progress != null) {
            m_progress.dismiss();
            m_progress = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the static lists; the matching removal in onDestroy keeps
        // destroyed activities out of later notifications.
        addStepCallback(this);
        addLoginStateChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only MainActivity gets an automatic screen-view hit here.
        if (this instanceof MainActivity) {
            this.sendGAScreenName(R.string.ga_scrname_main);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TOP_ACTIVITY = this;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeStepCallback(this);
        removeLoginStateChangedListener(this);

        // Also clears the progress dialog, so it does not outlive this activity.
        dismissAllNetworkProgressDialog();
    }

    /**
     * Either way the method ends by refreshing the main screen's button image, which requires
     * MainActivity.mContext to hold a MainActivity.
     */
    protected void startStepService() {
        // The static running flag keeps the service from being started twice; it is set before
        // startService, and the saved preference feeds IApplication.isServiceRunningAtLast.
        if (!StepService.isServiceRunning()) {
            StepService.setServiceRunning(true);
            startService(new Intent(this, StepService.class));
            bindStepService();
            ((IApplication) getApplication()).setServiceRunningAtLast(true);
        }

        ((MainActivity) MainActivity.mContext).changeButtonImage();
    }

    protected void stopStepService() {
        // Clears the flag and saves false; it stops the running instance directly, so
        // StepService.getInstance() must be non-null here.
        StepService.setServiceRunning(false);
        StepService.getInstance().stopSelf();
        ((IApplication) getApplication()).setServiceRunningAtLast(false);

        ((MainActivity) MainActivity.mContext).changeButtonImage();
    }

    /**
     * Empty hook called right after the service is started; subclasses may override it.
     */
    protected void bindStepService() {
    }

    /**
     * Step가 변경된 시점이 아닌 경우에 UI를 갱신한다.
     */
    protected void updateRecordData() {
        // This and requestRecordUpdate do nothing while no service instance exists.
        if (StepService.getInstance() != null) {
            StepService.getInstance().updateRecordData();
        }
    }

    /**
     * 기록 데이터 업데이트를 요청한다.
     */
    protected void requestRecordUpdate() {
        if (StepService.getInstance() != null) {
            StepService.getInstance().requestRecordUpdate();
        }
    }

    public void showErrorDialog(String errMsg) {
        // Shows errMsg in a one-button notice dialog whose OK button is given no listener.
        CustomDialog dlg = new CustomDialog(this, DialogType.MESSAGE_ONE_BUTTON);
        dlg.setTitle(R.string.Dialog_Title_Notice);
        dlg.setContentMessage(errMsg);
        dlg.setPositiveButton(R.string.Dialog_Btn_OK, null);
        dlg.show();
    }

    public void showErrorDialog(int resID) {
        showErrorDialog(getString(resID));
    }

    @Override
    public void onStepsChanged(int todayRecord, int weeklyRecord, int totalRecord, String bestRecord) {
        // 자식 클래스 내부에서 오버라이딩 이용
    }

    @Override
    public void onLogin() {
        // 자식 클래스 내부에서 오버라이딩 이용
    }

    @Override
    public void onLogout() {
        // 자식 클래스 내부에서 오버라이딩 이용
    }

    private CustomDialog m_networkErrorDialog;

    /**
     * 네트워크 에러가 발생했다고 유저에게 보여준다.
     */
    public void showNetworkErrorDialog() {
        // Any earlier network-error dialog is dismissed first, so repeated failures show one
        // dialog instead of a stack.
        if (m_networkErrorDialog != null) {
            m_networkErrorDialog.dismiss();
            m_networkErrorDialog = null;
        }

        m_networkErrorDialog = new CustomDialog(this, DialogType.MESSAGE_ONE_BUTTON);
        m_networkErrorDialog.setTitle(R.string.Dialog_Title_Notice);
        m_networkErrorDialog.setContentMessage(R.string.Dialog_Msg_NetworkError);
        m_networkErrorDialog.setPositiveButton(R.string.Dialog_Btn_OK, null);
        m_networkErrorDialog.show();
    }

    /**
     * 업데이트 정보를 받아 업데이트 다이얼로그를 보여준다.
     *
     * @param response - 업데이트 유무를 저장한 결과값
     */
    public void showUpdateDialog(final CheckUpdateResponse response) {
        // Nothing is shown when no newer version exists.
        if (response.isHasNewVersion() == false) {
            return;
        }

        // 강제업데이트인 경우 어느 버튼을 눌러도 앱을 종료한다.
        if (response.isForceUpdate() == true) {
            CustomDialog dlg = new CustomDialog(this, DialogType.MESSAGE_TWO_BUTTON);
            dlg.setTitle(R.string.Dialog_Title_Update);
            dlg.setContentMessage(response.getUpdateMSG());

            dlg.setPositiveButton(R.string.Dialog_Btn_Update, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // FLAG_ACTIVITY_NEW_TASK opens the update URL in its own task, and exitApp
                    // then kills this process, so in a forced update the app never keeps running
                    // past this dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(response.getUpdateURL()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                    exitApp();
                }
            });

            dlg.setNegativeButton(R.string.Dialog_Btn_Cancel, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitApp();
                }
            });

            dlg.show();

        } else {
            // Optional update: the Update button opens the URL but leaves the app running, and
            // Cancel only closes the dialog.
            CustomDialog dlg = new CustomDialog(this, DialogType.MESSAGE_TWO_BUTTON);
            dlg.setTitle(R.string.Dialog_Title_Update);
            dlg.setContentMessage(response.getUpdateMSG());

            dlg.setPositiveButton(R.string.Dialog_Btn_Update, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(response.getUpdateURL()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            dlg.setNegativeButton(R.string.Dialog_Btn_Cancel, null);

            dlg.show();
        }
    }

    public static void exitApp() {
        // Kills the current process outright, which skips the normal activity and service
        // lifecycle callbacks.
        Process.killProcess(Process.myPid());
    }


    public static BaseActivity getTopActivity() {
        return TOP_ACTIVITY;
    }

    protected void sendGAScreenName(int resId) {
        sendGAScreenName(this.getString(resId));
    }

    protected void sendGAScreenName(String screenName) {
        // Requires IApplication.onCreate to have assigned tracker; the screen name is set on the
        // shared tracker, so later hits sent through it carry it too.
        IApplication.tracker.setScreenName(screenName);
        IApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void sendGAClickEvent(int resId) {
        sendGAClickEvent(this.getString(resId));
    }

    protected void sendGAClickEvent(String eventName) {
        // Every click is sent with the same fixed action string and the given name as its
        // category, so events are grouped by button under one action.
        IApplication.tracker.send(new HitBuilders.EventBuilder()
                .setAction("버튼 클릭")
                .setCategory(eventName)
                .build());
    }
}
