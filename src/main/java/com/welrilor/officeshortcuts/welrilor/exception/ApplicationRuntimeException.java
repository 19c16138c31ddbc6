package com.welrilor.officeshortcuts.welrilor.exception;

/**
 * Unchecked wrapper for failures the caller is not expected to recover from, such as a database
 * connection that cannot be opened.
 */
public class ApplicationRuntimeException extends RuntimeException {

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public ApplicationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
