package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.filamingo.android.Model.Setting;

/**
 * Runs while the timed payment poster shows: once the stored subscription turns active (it was not
 * when the poster opened) it closes the poster, otherwise it checks again after the helper's delay.
 * A user who pays to extend an active subscription keeps the poster. It stops when it is closed.
 */
class PosterTimeoutRunnable implements Runnable {
    private final DialogHelper owner;
    private final Activity activity;
    private final Dialog dialog;
    private final Handler handler;
    private final boolean subscribedAtStart;

    PosterTimeoutRunnable(DialogHelper owner, Activity activity, Dialog dialog, Handler handler) {
        this.owner = owner;
        this.activity = activity;
        this.dialog = dialog;
        this.handler = handler;
        this.subscribedAtStart = Setting.CheckSub(activity);
    }

    @Override
    public void run() {
        if (!dialog.isShowing() || activity.isFinishing()) {
            return;
        }
        if (!subscribedAtStart && Setting.CheckSub(activity)) {
            dialog.dismiss();
        } else {
            handler.postDelayed(this, owner.delayMillis);
        }
    }
}
