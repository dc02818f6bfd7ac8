/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package io.belnetia.exception;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(String message) {
        super(message);
    }
}
