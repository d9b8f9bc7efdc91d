package com.vallalor.keymanagement.exceptions;

import java.util.UUID;

/**
 * Thrown when a KMS store does not list a requested back-end ID.
 */
public class InvalidKMSIDException extends Exception {
    private static final long serialVersionUID = 0L;

    public InvalidKMSIDException(UUID id) {
        super("No KMS back-end with ID " + id);
    }
}
