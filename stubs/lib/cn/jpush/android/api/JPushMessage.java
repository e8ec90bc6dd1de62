// Stand-in for JPush's JPushMessage: the result of an alias operation.
package cn.jpush.android.api;

/**
 * Holds no tags or mobile number, unlike JPush's JPushMessage.
 */
public class JPushMessage {
    private final String alias;
    private final int errorCode;
    private final int sequence;

    public JPushMessage(String alias, int errorCode, int sequence) {
        this.alias = alias;
        this.errorCode = errorCode;
        this.sequence = sequence;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSequence() {
        return sequence;
    }
}
