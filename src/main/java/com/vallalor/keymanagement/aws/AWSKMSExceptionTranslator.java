/*
 * Turns AWS SDK exceptions from KMS calls into the program's AWSInteractionException, choosing an
 * ErrorMessage by the exception's runtime type. The single static method rethrows its argument
 * inside a try, so the catch clauses act as a type dispatch, and each one passes the original
 * exception along with a text message.
 */
package com.vallalor.keymanagement.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkBaseException;
import com.amazonaws.services.kms.model.DisabledException;
import com.amazonaws.services.kms.model.InvalidArnException;
import com.amazonaws.services.kms.model.InvalidCiphertextException;
import com.amazonaws.services.kms.model.KMSInvalidStateException;
import com.amazonaws.services.kms.model.KeyUnavailableException;
import com.amazonaws.services.kms.model.NotFoundException;
import com.vallalor.keymanagement.exceptions.AWSInteractionException;
import com.vallalor.keymanagement.messages.ErrorMessage;

public final class AWSKMSExceptionTranslator {
  /**
   * Translates a {@link com.amazonaws.SdkBaseException} into an
   * {@link com.vallalor.keymanagement.exceptions.AWSInteractionException} and throws it.
   *
   * @param e Any given {@link com.amazonaws.SdkBaseException}, will translate to our
   * {@link com.vallalor.keymanagement.exceptions.AWSInteractionException}
   * carrying the matching error message.
   */
  public static AWSInteractionException translate(SdkBaseException e) {
    // This never returns normally because every branch throws. The return type only lets callers
    // write throw translate(e).
    try {
      // Rethrowing lets the clauses below match on runtime type. A null argument makes this throw
      // NullPointerException, which none of them catch.
      throw e;
    } catch (NotFoundException | InvalidArnException nfe) {
      // Both a missing key and a malformed ARN produce the same invalid-ARN message.
      throw new AWSInteractionException(nfe, ErrorMessage.AWS_KMS_INVALID_ARN, nfe.getErrorMessage());
    } catch (DisabledException de) {
      throw new AWSInteractionException(de, ErrorMessage.AWS_KMS_CMK_DISABLED, de.getErrorMessage());
    } catch (KMSInvalidStateException kise) {
      throw new AWSInteractionException(kise, ErrorMessage.AWS_KMS_CMK_IN_INVALID_STATE, kise.getErrorMessage());
    } catch (InvalidCiphertextException ice) {
      throw new AWSInteractionException(ice, ErrorMessage.AWS_KMS_INVALID_CIPHERTEXT, ice.getErrorMessage());
    } catch (KeyUnavailableException kue) {
      throw new AWSInteractionException(kue, ErrorMessage.AWS_KMS_CMK_UNAVAILABLE, kue.getErrorMessage());
    } catch (AmazonServiceException ase) {
      // The KMS-specific types above extend AmazonServiceException, so only other service errors
      // reach this clause; placing it earlier would not compile.
      throw new AWSInteractionException(ase, ErrorMessage.AWS_KMS_UNKNOWN_SERVICE_ERROR, ase.getErrorMessage());
    } catch (AmazonClientException ace) {
      // AmazonServiceException extends AmazonClientException, so only client-side failures arrive
      // here, and they use getMessage rather than a service error message.
      throw new AWSInteractionException(ace, ErrorMessage.AWS_KMS_UNKNOWN_CLIENT_ERROR, ace.getMessage());
    } catch (SdkBaseException sdke) {
      // Catches any remaining SdkBaseException.
      throw new AWSInteractionException(sdke, ErrorMessage.AWS_KMS_UNKNOWN_ERROR, sdke.getMessage());
    }
  }
}
