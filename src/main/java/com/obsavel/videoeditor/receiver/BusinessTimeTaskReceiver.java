/*
 * Runs the daily file scan at most once per calendar day, and only when the broadcast arrives at
 * or after 20:00 local time. The date of the last run is kept in VideoEditorPrefs as a yyyy-MM-dd
 * string. It is saved before the scan starts, so a scan that throws is not tried again that day.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.Calendar;

public class BusinessTimeTaskReceiver extends BroadcastReceiver {

    private final String tag = "BusinessTimeTaskReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.logInfo(tag, "LoginRewardsReceiver Action:" + intent.getAction() + " | hours:" + hours);
        String curDate = TimeUtil.formatNow("yyyy-MM-dd");
        try {
            // Example: a broadcast at 19:59 gives hours 19 and does nothing, while one at 20:00
            // gives 20 and goes on to the date check.
            if (hours >= 20) {
                //当前时间大于晚8点，执行文件扫描任务
                String curExecDate = VideoEditorPrefs.getTimetaskFileScanCurExecDate(context, "");
                // The empty default never equals a formatted date, so the very first evening
                // broadcast always runs the scan.
                if (!curExecDate.equals(curDate)) {
                    //设置任务执行日期
                    VideoEditorPrefs.setTimetaskFileScanCurExecDate(context, curDate);
                    new FileScanReceiver2().handleReceive(context, intent);
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }
}
