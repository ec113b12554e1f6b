/*
 * Kinds of application log events sent to headquarters, each with its numeric code.
 */
package health.events;

public enum AppLogType {
    APPLICATION_STARTUP(1);

    private final int code;

    AppLogType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
