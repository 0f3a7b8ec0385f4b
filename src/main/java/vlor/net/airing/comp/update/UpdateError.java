/*
 * An exception carrying a numeric code that tells which stage of the update failed.
 */
package vlor.net.airing.comp.update;

/**
 * A failed check or download.
 */
public class UpdateError extends Exception {
    public static final int CHECK_FAILED = 1;
    public static final int CHECK_NO_NEWER_VERSION = 2;
    public static final int DOWNLOAD_FAILED = 3;

    /**
     * One of the three constants above, so a listener can tell a failed check, an up-to-date check
     * and a failed download apart.
     */
    public final int code;

    public UpdateError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + getMessage() + "}";
    }
}
