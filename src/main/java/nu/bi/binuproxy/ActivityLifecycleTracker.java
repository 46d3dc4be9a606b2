/*
 * Registered as application-wide lifecycle callbacks, it records the latest start, resume, pause,
 * stop or destroy event of one activity, the context it was built with. It ignores every other
 * activity. When that activity is destroyed, it stores ON_DESTROY and unregisters itself from the
 * application.
 */
package nu.bi.binuproxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the lifecycle of the activity that set up the proxy, and lets go of it once that
 * activity is destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

  public final Context context;
  /**
   * Stays null until the tracked activity first starts, since onActivityCreated records nothing.
   */
  public BinuProxy.Event lastEvent;

  public ActivityLifecycleTracker(Context context) {
    this.context = context;
  }

  /**
   * Identity comparison: only the exact instance passed as context counts. A recreated instance of
   * the same activity class does not update lastEvent.
   */
  private void track(Activity activity, BinuProxy.Event event) {
    if (activity == context) {
      lastEvent = event;
    }
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override public void onActivityStarted(Activity activity) { track(activity, BinuProxy.Event.ON_START); }

  @Override public void onActivityResumed(Activity activity) { track(activity, BinuProxy.Event.ON_RESUME); }

  @Override public void onActivityPaused(Activity activity) { track(activity, BinuProxy.Event.ON_PAUSE); }

  @Override public void onActivityStopped(Activity activity) { track(activity, BinuProxy.Event.ON_STOP); }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override public void onActivityDestroyed(Activity activity) {
    track(activity, BinuProxy.Event.ON_DESTROY);
    // Unregistering only for the tracked activity keeps the callbacks in place while other
    // activities are destroyed.
    if (activity == context) {
      activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
  }
}
