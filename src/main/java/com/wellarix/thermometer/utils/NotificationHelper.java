package com.wellarix.thermometer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.SplashActivity;

public class NotificationHelper {
    public static void showNotification(Context context, String title, String desc, int id) {

        // 1.得到状态栏管理
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建点击通知后需要跳转到的页面
        Intent intent = new Intent(context, SplashActivity.class);
        // FLAG_ONE_SHOT lets the tap intent fire only once. The notification id is the request
        // code, so each notification gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)// 2.设置小图标
                .setContentTitle(title)// 3.设置标题
                .setContentText(desc)// 4.设置内容
                .setContentIntent(pendingIntent)// 5.设置点击通知后需要跳转到的页面
                .setOngoing(false) // 非常驻通知
                .setDefaults(Notification.DEFAULT_SOUND) // 使用系统默认提示音
                .setAutoCancel(true);// 点击通知后自动清除通知

        // Calling again with the same id replaces the shown notification instead of adding a new
        // one.
        manager.notify(id, builder.build());
    }
}
