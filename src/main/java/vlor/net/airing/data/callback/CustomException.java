/*
 * Unchecked exception whose four constructors pass message and cause to RuntimeException;
 * ResultCallback toasts its message as given.
 */
package vlor.net.airing.data.callback;

public class CustomException extends RuntimeException {

    public CustomException() {
    }

    public CustomException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CustomException(String detailMessage) {
        super(detailMessage);
    }

    public CustomException(Throwable throwable) {
        super(throwable);
    }
}
