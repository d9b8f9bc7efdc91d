/*
 * Carries a failed Azure call as an unchecked exception whose text comes from the given
 * ErrorMessage and arguments, keeping the original failure as the cause.
 */
package com.vallalor.keymanagement.exceptions;

import com.vallalor.keymanagement.messages.ErrorMessage;

/**
 * A failed call to Azure, translated by
 * {@link com.vallalor.keymanagement.azure.AzureKeyVaultExceptionTranslator}.
 */
public class AzureInteractionException extends TableauKMSException {
    private static final long serialVersionUID = 0L;

    public AzureInteractionException(Throwable cause, ErrorMessage errorMessage, Object... arguments) {
        super(cause, errorMessage, arguments);
    }
}
