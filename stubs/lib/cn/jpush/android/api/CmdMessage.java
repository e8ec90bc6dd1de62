// Stand-in for JPush's CmdMessage: a command result; the app only logs it. This stand-in never sends one.
package cn.jpush.android.api;

public class CmdMessage {
    @Override
    public String toString() {
        return "CmdMessage{}";
    }
}
