package gov.quaradex.digitalarchives.hida.core.exception;

/**
 * Signals a malformed ID; unchecked like its HidaException base, so no throws clause is needed.
 */
public class HidaIdSyntaxException extends HidaException {
    private static final long serialVersionUID = -3767707402158974631L;

    /**
     * Instantiates an Invalid ID Syntax Exception.
     */
    public HidaIdSyntaxException(String msg) {
        super(msg);
    }

    /**
     * Instantiates an Invalid ID Syntax Exception.
     */
    public HidaIdSyntaxException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
