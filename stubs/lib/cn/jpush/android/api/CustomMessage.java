// Stand-in for JPush's CustomMessage: a custom (non-notification) push message.
package cn.jpush.android.api;

public class CustomMessage {
    public String title;
    public String message;
    public String extra;
}
