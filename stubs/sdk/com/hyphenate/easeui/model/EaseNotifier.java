// Stand-in for the EaseUI library (Hyphenate), which can't be had here: once EaseUI.init has given it a context,
// it shows a notification for each new message, with the title, text, icon and launch intent of the app's provider.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private Context appContext;
    private EaseNotificationInfoProvider provider;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.provider = provider;
    }

    public void onNewMsg(EMMessage message) {
        if (appContext == null || provider == null) {
            return;
        }
        String title = provider.getTitle(message);
        int icon = provider.getSmallIcon(message);
        Notification notification = new Notification.Builder(appContext)
                .setContentTitle(title != null ? title : appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
                .setContentText(provider.getDisplayedText(message))
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentIntent(PendingIntent.getActivity(appContext, 0, provider.getLaunchIntent(message), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
