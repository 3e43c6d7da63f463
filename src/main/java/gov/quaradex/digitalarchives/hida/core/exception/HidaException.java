package gov.quaradex.digitalarchives.hida.core.exception;

/**
 * Unchecked base for this application's exceptions, so callers need not declare it; subclasses add
 * meaning only through their type.
 */
public class HidaException extends RuntimeException {

    private static final long serialVersionUID = -3512752283229384211L;

    /**
     * Instantiates an extended <code>RuntimeException</code>.
     */
    public HidaException(String msg) {
        super(msg);
    }

    /**
     * Instantiates an extended <code>RuntimeException</code>.
     */
    public HidaException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Instantiates an extended <code>RuntimeException</code>.
     */
    public HidaException(Throwable cause) {
        super(cause);
    }
}
