package print.webview;

/**
 * Exception for print operations, carrying a detail value besides its message.
 */
public final class PrintException extends Exception {
    public final String detail;

    /**
     * Argument order: the detail comes first, the message second.
     */
    public PrintException(String detail, String message) {
        super(message);
        this.detail = detail;
    }
}
