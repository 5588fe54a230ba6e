package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.filamingo.android.Model.Setting;

/**
 * Runs while the timed payment poster shows: once the stored subscription is active it closes the
 * poster, otherwise it checks again after the helper's delay. It stops when the poster is closed.
 */
class PosterTimeoutRunnable implements Runnable {
    private final DialogHelper owner;
    private final Activity activity;
    private final Dialog dialog;
    private final Handler handler;

    PosterTimeoutRunnable(DialogHelper owner, Activity activity, Dialog dialog, Handler handler) {
        this.owner = owner;
        this.activity = activity;
        this.dialog = dialog;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!dialog.isShowing() || activity.isFinishing()) {
            return;
        }
        if (Setting.CheckSub(activity)) {
            dialog.dismiss();
        } else {
            handler.postDelayed(this, owner.delayMillis);
        }
    }
}
