/*
 * Unchecked exception for input/output failures, adding message-only and message-plus-cause
 * constructors that pass straight to HidaException.
 */
package gov.quaradex.digitalarchives.hida.core.exception;

public class HidaIOException extends HidaException {

    private static final long serialVersionUID = -5625971010064781857L;

    /**
     * Instantiates an I/O Exception.
     */
    public HidaIOException(String msg) {
        super(msg);
    }

    /**
     * Instantiates an I/O Exception.
     */
    public HidaIOException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
