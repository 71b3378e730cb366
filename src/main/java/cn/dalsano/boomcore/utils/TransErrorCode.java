package cn.dalsano.boomcore.utils;

/**
 * Turns a failure code of the Vloud client (onFailed) into the engine's error code that
 * IBCEventHandler.onError reports. Codes without an entry are passed on unchanged.
 */
public class TransErrorCode {

    // Failure codes of the Vloud client when the room refuses or ends a join.
    public static final int FAILED_ROOM_RELEASED = 0x701;
    public static final int FAILED_WRONG_PASSWORD = 0x702;
    public static final int FAILED_NOT_STARTED = 0x703;
    public static final int FAILED_NUMBER_LIMIT = 0x704;
    public static final int FAILED_REMOVED = 0x705;
    public static final int FAILED_LOCKED = 0x706;
    public static final int FAILED_WAIT_FOR_MASTER = 0x707;
    public static final int FAILED_ENHANCE = 0x708;

    // Engine error codes.
    public static final int ERROR_RELEASE_ROOM = 2013;
    public static final int ERROR_WRONG_PASSWORD = 2015;
    public static final int ERROR_NOT_STARTED = 2016;
    public static final int ERROR_NUMBER_LIMIT = 2017;
    public static final int ERROR_REMOVED = 2018;
    public static final int ERROR_LOCKED = 2019;
    public static final int ERROR_WAIT_FOR_MASTER = 2020;
    public static final int ERROR_ENHANCE = 2021;

    public static int TranErrorCodeFromFailedCode(int failed) {
        switch (failed) {
            case FAILED_ROOM_RELEASED:
                return ERROR_RELEASE_ROOM;
            case FAILED_WRONG_PASSWORD:
                return ERROR_WRONG_PASSWORD;
            case FAILED_NOT_STARTED:
                return ERROR_NOT_STARTED;
            case FAILED_NUMBER_LIMIT:
                return ERROR_NUMBER_LIMIT;
            case FAILED_REMOVED:
                return ERROR_REMOVED;
            case FAILED_LOCKED:
                return ERROR_LOCKED;
            case FAILED_WAIT_FOR_MASTER:
                return ERROR_WAIT_FOR_MASTER;
            case FAILED_ENHANCE:
                return ERROR_ENHANCE;
            default:
                return failed;
        }
    }
}
