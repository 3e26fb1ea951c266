/*
 * Calls the push agent's tag manager on an AsyncTask worker thread and hands the outcome to a
 * Handler on the UI thread. doInBackground returns the result's text, or null if the call threw.
 * onPostExecute forwards that value as the message object, with what chosen by addMode.
 */
package com.obsavel.videoeditor.umengpush;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.umeng.message.PushAgent;
import com.obsavel.videoeditor.tool.Logger;

public class AddTagTask extends AsyncTask<Void, Void, String> {

    private Handler handler;
    private PushAgent pushAgent;
    private String tag;
    private boolean addMode;

    public AddTagTask(Handler handler, PushAgent pushAgent, String tag, boolean addMode) {
        this.pushAgent = pushAgent;
        this.tag = tag;
        this.handler = handler;
        this.addMode = addMode;
    }

    protected String runTagTask(Void... params) {
        try {
            com.umeng.message.b.a_2.a_3 result;
            // When addMode is true the tag manager's a method is used, otherwise b; the result's
            // toString() is both logged and returned as the task result.
            if (addMode) {
                result = pushAgent.getTagManager().a(tag);
            } else {
                result = pushAgent.getTagManager().b(tag);
            }
            Logger.logDebug("UMPushAddTagTask", result.toString());
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells the handler that the call failed; the exception itself is only printed.
            return null;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return runTagTask(params);
    }

    protected void sendResult(String result) {
        try {
            Logger.logInfo("UMPushAddTagTask", "" + result);
            if (handler != null) {
                Message msg = new Message();
                // 2000 marks an addMode task and 2001 the other mode, so one handler can tell the
                // two results apart; with a null handler the result is only logged, where a null
                // result prints as "null".
                if (addMode) {
                    msg.what = 2000;
                } else {
                    msg.what = 2001;
                }
                msg.obj = result;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        sendResult(result);
    }
}
