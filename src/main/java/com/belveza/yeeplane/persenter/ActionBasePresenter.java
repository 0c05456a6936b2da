/*
 * Base for presenters that hold a view, an optional device command helper, a progress dialog and a
 * 12-second timeout. setTimeOut schedules the subclass's onTimeOut on a handler, and cancleTimeout
 * withdraws it.
 */
package com.belveza.yeeplane.persenter;

import android.app.ProgressDialog;
import android.os.Handler;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.persenter.inter.ActionBaseView;
import com.runtop.other.RTDeviceCmdUtils;

public abstract class ActionBasePresenter<T extends ActionBaseView> {
    ProgressDialog pDialog;
    public T mView;
    public RTDeviceCmdUtils rtDeviceCmdUtils;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter, and that thread must have one.
     */
    final Handler handler = new Handler();
    final TimeRunnable timeRunnable = new TimeRunnable();
    public static final int TIMEOUT = 12000;


    public ActionBasePresenter(T mView) {
        this.mView = mView;
    }

    public void dettach() {
        mView = null;
    }

    public RTDeviceCmdUtils getRtDeviceCmdUtils() {
        return rtDeviceCmdUtils;
    }

    public void setRtDeviceCmdUtils(RTDeviceCmdUtils rtDeviceCmdUtils) {
        this.rtDeviceCmdUtils = rtDeviceCmdUtils;
    }


    public void setTimeOut() {
        // Each call queues one more firing, so two calls without a cancel in between make
        // onTimeOut run twice.
        handler.postDelayed(timeRunnable, TIMEOUT);
    }

    public void cancleTimeout() {
        // removeCallbacks drops every pending post of this runnable, so one call undoes any number
        // of setTimeOut calls.
        handler.removeCallbacks(timeRunnable);
    }

    public void openProgressDialog() {
        closeProgressDialog();
        // The context comes from mView, so this must run while a view is attached, before dettach.
        pDialog = new ProgressDialog(mView.getMyContext());
        pDialog.setMessage(mView.getMyContext().getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    public void closeProgressDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }


    public abstract void onTimeOut();

    private class TimeRunnable implements Runnable {
        public TimeRunnable() {
        }

        @Override
        public void run() {
            onTimeOut();
        }
    }
}
