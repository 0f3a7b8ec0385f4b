// Stand-in for iFlytek MSC's ErrorCode (not on Maven Central): the result codes the stand-ins use.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said before the session ended. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_ENGINE_BUSY = 21003;
    public static final int ERROR_INVALID_PARAM = 20012;
}
