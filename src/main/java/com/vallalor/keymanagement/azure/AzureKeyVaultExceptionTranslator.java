/*
 * Maps an exception from an Azure Key Vault call to an AzureInteractionException. The ErrorMessage
 * is chosen by the exception's type and, for HTTP failures, by its status code. The original
 * exception is always kept as the cause.
 */
package com.vallalor.keymanagement.azure;

import com.azure.core.exception.HttpResponseException;
import com.azure.core.http.HttpResponse;
import com.vallalor.keymanagement.exceptions.AzureInteractionException;
import com.vallalor.keymanagement.messages.ErrorMessage;

import java.util.concurrent.TimeoutException;

/**
 * Translates Azure exceptions into AzureInteractionExceptions carrying comprehensible error messages.
 */
public final class AzureKeyVaultExceptionTranslator {
    public static AzureInteractionException translate(Exception e) {
        try {
            // Rethrowing the argument lets the catch clauses below dispatch on its runtime type,
            // checked TimeoutException included; the catch-all Exception clause must stay last.
            throw e;
        } catch (HttpResponseException ex) {
            HttpResponse response = ex.getResponse();
            // A 403 is reported as an authorization failure and keeps the Azure message text.
            if (response.getStatusCode() == 403) {
                return new AzureInteractionException(
                        ex,
                        ErrorMessage.AZURE_KMS_AUTH_ERROR,
                        ex.getMessage()
                );
            } else if (response.getStatusCode() == 404) {
                // A 404 carries only the not-found ErrorMessage, without the Azure message text.
                return new AzureInteractionException(
                        ex,
                        ErrorMessage.AZURE_KMS_RESOURCE_NOT_FOUND_ERROR
                );
            }
            // Any other HTTP status, for example 500, falls through to the unknown-error message
            // with the Azure text attached.
            return new AzureInteractionException(
                    ex,
                    ErrorMessage.AZURE_KMS_UNKNOWN_ERROR,
                    ex.getMessage()
            );
        } catch (UnsupportedOperationException ex) {
            return new AzureInteractionException(
                    ex,
                    ErrorMessage.AZURE_KMS_UNSUPPORTED_OPERATION_ERROR,
                    ex.getMessage()
            );
        } catch (TimeoutException ex) {
            // Timeouts carry only the ErrorMessage, with no detail text.
            return new AzureInteractionException(
                    ex,
                    ErrorMessage.AZURE_KMS_TIMEOUT_ERROR
            );
        } catch (Exception ex) {
            return new AzureInteractionException(
                    ex,
                    ErrorMessage.AZURE_KMS_UNKNOWN_ERROR,
                    ex.getMessage()
            );
        }
    }
}
