// Stand-in for JPush's JPushMessage (cn.jpush.android.api), which no registry serves.
// The app only passes it on, so it carries nothing.
package cn.jpush.android.api;

public class JPushMessage {
}
