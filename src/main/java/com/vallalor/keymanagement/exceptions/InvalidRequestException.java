package com.vallalor.keymanagement.exceptions;

/**
 * Exception thrown when a key management request is invalid.
 */
public class InvalidRequestException extends Exception {
    /**
     * Checked exception with only a default constructor, so it carries no message or cause.
     */
    private static final long serialVersionUID = 0L;
}
