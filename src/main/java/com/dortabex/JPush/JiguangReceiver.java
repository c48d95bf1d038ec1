/*
 * Receives JPush broadcasts and logs each action. A custom message has its JSON extra parsed into
 * JpushMessageData and is shown as a system notification, and an opened notification launches
 * X5Activity. onReceive stores the context and the notification manager in fields before
 * dispatching, and showMessage and OpenApp read those fields, so they rely on onReceive having run
 * first. Every notification is posted under the fixed tag_name tag with a time-derived ID.
 */
package com.dortabex.JPush;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;

import com.dortabex.Main.X5Activity;
import com.dortabex.R;
import com.dortabex.Util.LogUtil;
import com.dortabex.Util.Utils;

public class JiguangReceiver extends BroadcastReceiver {

    Context context;//广播的上下文
    NotificationManager mNotificationManager; // 声明NotificationManager
    Notification notification;
    int notifyID = 0; // 通知id，每次接收时重新生成
    String tag_name = "";

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {

        tag_name = "com.statusplatform.timope";
        this.context = context;
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationManagerCompat.from(context).areNotificationsEnabled();

        // The cast keeps the low 32 bits of the millisecond clock, so the value can be negative
        // and changes every millisecond. Because the tag never changes, this new ID makes each
        // message add a notification instead of replacing the last one.
        notifyID = (int) System.currentTimeMillis(); // 这里用一个不重复的整形值

        LogUtil.d("JiguangReceiver onReceive - " + intent.getAction());

        // Switching on a String throws NullPointerException when the action is null.
        switch (intent.getAction()) {
            case "cn.jpush.android.intent.REGISTRATION":
                LogUtil.d("JiguangReceiver JPush用户注册成功 REGISTRATION_ID = " + intent.getAction());
                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED"://推送
                LogUtil.d("JiguangReceiver 接受到推送下来的通知");
                break;
            case "cn.jpush.android.intent.MESSAGE_RECEIVED"://自定义消息
                LogUtil.d("JiguangReceiver 接受到推送下来的自定义消息");
                switchMessageInfo(intent);
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED"://打开
                LogUtil.d("JiguangReceiver 用户点击打开了通知");
                OpenApp();
                break;
            default:
                LogUtil.d("JiguangReceiver  Unhandled");
        }
    }

    /**
     * 消息方式的推送消息分发
     *
     * @param intent
     */
    public void switchMessageInfo(Intent intent) {
        try {
            // A missing extras bundle throws at the next line and ends in the catch below.
            Bundle bundle = intent.getExtras();
            String json = bundle.getString("cn.jpush.android.EXTRA");
            JpushMessageData jpushMessageData = Utils.fromJson(json, JpushMessageData.class);
            // Only event_type 2 (MESSAGE) posts a notification, while 0 and 1 do nothing. Any
            // other number makes fromId return null, and switching on null throws
            // NullPointerException, which the catch below logs.
            switch (jpushMessageData.getEvent_type()) {
                case MESSAGE:
                    showMessage(jpushMessageData.getMsg_content());
                    break;

            }

        } catch (Exception e) {
            LogUtil.d("JiguangReceiver message dropped: " + e);
        }

    }

    public void showMessage(JpushMessageData.msg_content msg_content) {
        String notifyTitle = msg_content.getNotifyTitle();
        String notifyMsg = msg_content.getNotifyMsg();

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens the app, as an opened push notification does.
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, X5Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification must name a channel. Creating a channel with an
            // existing ID only updates it, so running this on every message is allowed. The
            // channel's visible name is tag_name.
            String notify_channel = "phone_verson8.0up";//通道id
            NotificationChannel mChannel = new NotificationChannel(notify_channel, tag_name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);//开启指示灯
            mChannel.enableVibration(true);            //创建channel
            mNotificationManager.createNotificationChannel(mChannel);

            notification = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyMsg)
                    .setChannelId(notify_channel)
                    .setContentIntent(openApp)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyMsg)
                    .setContentIntent(openApp)
                    .build();
        }
        // The tag and the ID together identify the notification. A later notify with the same pair
        // would replace this one.
        mNotificationManager.notify(tag_name, notifyID, notification); // 通过通知管理器发送通知
    }

    public void OpenApp() {
        Intent i = new Intent(context, X5Activity.class);
        // The context here belongs to a receiver, not an Activity, so starting an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
