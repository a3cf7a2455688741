// Stand-in for JPush's NotificationMessage (cn.jpush.android.api), which no registry serves.
// Only the field the app reads: the extras JSON of the notification.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
