/*
 * Base for the app's fragments: each instance joins BaseActivity's step and login listener
 * registries in onCreate and leaves them in onDestroy, so every subclass receives step counts and
 * login changes while it exists. The default handlers do nothing, and subclasses override the ones
 * they need. The analytics helpers send screen-view and button-click hits through the shared
 * IApplication tracker. Subclasses call initControls after inflating m_vRoot and only then call
 * initListeners.
 */
package kr.co.obsavia.walkle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.sensor.StepService;

abstract public class BaseFragment extends Fragment implements StepService.StepCallback, MyProfile.LoginStateChangedListener {
    protected ViewGroup m_vRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching removals in onDestroy undo these two registrations, so the registries hold
        // this fragment only between onCreate and onDestroy.
        BaseActivity.addStepCallback(this);
        BaseActivity.addLoginStateChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.removeStepCallback(this);
        BaseActivity.removeLoginStateChangedListener(this);
    }

    /*
      StepService.StepCallback interface methods
     */
    @Override
    public void onStepsChanged(int today, int thisWeek, int total, String bestRecord) {

    }

    /*
      MyProfile.LoginStateChangedListener interface methods
     */
    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    /**
     * The int overloads resolve a string resource id with getString, so the fragment must be
     * attached to a context when they run.
     */
    protected void sendGAScreenName(int screenName) {
        sendGAScreenName(getString(screenName));
    }

    protected void sendGAScreenName(String screenName) {
        IApplication.tracker.setScreenName(screenName);
        IApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void sendGAClickEvent(int eventName) {
        sendGAClickEvent(getString(eventName));
    }

    /**
     * The event name goes into the category, and the action is always the same button-click label.
     */
    protected void sendGAClickEvent(String eventName) {
        IApplication.tracker.send(new HitBuilders.EventBuilder()
                .setAction("버튼 클릭")
                .setCategory(eventName)
                .build());
    }

    protected abstract void initControls();

    protected abstract void initListeners();
}
