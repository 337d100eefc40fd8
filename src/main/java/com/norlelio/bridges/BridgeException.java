package com.norlelio.bridges;

/**
 * Carries a numeric error code beside the message. toString prints the code before the message,
 * e.g. 'com.norlelio.bridges.BridgeException: (42) Timed out'.
 */
public class BridgeException extends Exception {
    private Long errorCode;

    /**
     * Creates a new instance with the specified detail message but with no cause.
     * @param errorCode
     * @param message  the detail message.
     */
    public BridgeException(Long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Creates a new instance with the specified detail message and specified
     * cause.
     * @param errorCode
     * @param message  the detail message.
     * @param cause    the cause.
     */
    public BridgeException(Long errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Creates a new instance with the specified cause but with a null detail
     * message.
     * @param cause    the cause.
     */
    public BridgeException(Throwable cause) {
        // This constructor leaves errorCode null, which toString prints as '(null)'.
        super(cause);
    }

    @Override
    public String toString() {
        return BridgeException.class.getName() + ": (" + this.errorCode + ") " + this.getMessage();
    }
}
