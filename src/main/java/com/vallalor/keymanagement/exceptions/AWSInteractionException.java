package com.vallalor.keymanagement.exceptions;

import com.vallalor.keymanagement.messages.ErrorMessage;

/**
 * A failed call to AWS, translated by {@link com.vallalor.keymanagement.aws.AWSKMSExceptionTranslator}.
 */
public class AWSInteractionException extends TableauKMSException {
    private static final long serialVersionUID = 0L;

    public AWSInteractionException(Throwable cause, ErrorMessage errorMessage, Object... arguments) {
        super(cause, errorMessage, arguments);
    }
}
