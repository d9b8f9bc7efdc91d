/*
 * Turns an ErrorMessage key into user text once, when the exception is built, and keeps the enum
 * value so callers can branch on the kind of error instead of parsing the message.
 */
package com.vallalor.keymanagement.exceptions;

import com.vallalor.keymanagement.messages.ErrorMessage;
import com.vallalor.keymanagement.messages.UserFacingStrings;

/**
 * Unchecked KMS failure whose message is the readable text of an {@link ErrorMessage}.
 */
public class TableauKMSException extends RuntimeException {
    private static final long serialVersionUID = 0L;
    /**
     * If a key is missing from the resource, building the exception itself throws
     * MissingResourceException.
     */
    private static final UserFacingStrings STRINGS = new UserFacingStrings();

    private final ErrorMessage m_errorMessage;

    public TableauKMSException(ErrorMessage errorMessage, Object... arguments) {
        super(STRINGS.getString(errorMessage.getKey(), arguments));
        m_errorMessage = errorMessage;
    }

    public TableauKMSException(Throwable cause, ErrorMessage errorMessage, Object... arguments) {
        super(STRINGS.getString(errorMessage.getKey(), arguments), cause);
        m_errorMessage = errorMessage;
    }

    public ErrorMessage getErrorMessage() {
        return m_errorMessage;
    }
}
