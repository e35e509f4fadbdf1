package com.bea.sync.exception;

/**
 * Stand-in for the host framework's InternalFailureException: an endpoint failed for a reason
 * given by its cause.
 */
public class InternalFailureException extends Exception {

    public InternalFailureException(Throwable cause) {
        super(cause);
    }
}
