/*
 * Gives each KMS failure a stable constant that exceptions keep for branching, while the resource
 * key chooses the message text; the constants are grouped into AWS errors, Azure errors, and
 * general store and mode-switch errors.
 */
package com.vallalor.keymanagement.messages;

/**
 * Errors that the KMS reports to users. Each names the key of its text in the
 * {@link UserFacingStrings} resource.
 */
public enum ErrorMessage {
    AWS_KMS_INVALID_ARN("errors.kms.aws.invalid_arn"),
    AWS_KMS_CMK_DISABLED("errors.kms.aws.cmk_disabled"),
    AWS_KMS_CMK_IN_INVALID_STATE("errors.kms.aws.cmk_in_invalid_state"),
    AWS_KMS_INVALID_CIPHERTEXT("errors.kms.aws.invalid_ciphertext"),
    AWS_KMS_CMK_UNAVAILABLE("errors.kms.aws.cmk_unavailable"),
    AWS_KMS_UNKNOWN_SERVICE_ERROR("errors.kms.aws.unknown_service_error"),
    AWS_KMS_UNKNOWN_CLIENT_ERROR("errors.kms.aws.unknown_client_error"),
    AWS_KMS_UNKNOWN_ERROR("errors.kms.aws.unknown_error"),
    AZURE_KMS_AUTH_ERROR("errors.kms.azure.auth_error"),
    AZURE_KMS_RESOURCE_NOT_FOUND_ERROR("errors.kms.azure.resource_not_found"),
    AZURE_KMS_TIMEOUT_ERROR("errors.kms.azure.timeout"),
    AZURE_KMS_UNKNOWN_ERROR("errors.kms.azure.unknown_error"),
    AZURE_KMS_UNSUPPORTED_OPERATION_ERROR("errors.kms.azure.unsupported_operation"),
    BLOCKED_LOCAL_TO_LOCAL("errors.kms.blocked_local_to_local"),
    FAILED_TO_DECRYPT_KMS_DATA("errors.kms.failed_to_decrypt_kms_data"),
    FAILED_TO_DECRYPT_KMS_DATA_FROM_BACKUP("errors.kms.failed_to_decrypt_kms_data_from_backup"),
    FAILED_TO_SWITCH_KMS_MODE("errors.kms.failed_to_switch_kms_mode"),
    FAILED_TO_SWITCH_KMS_MODE_CANNOT_DECRYPT("errors.kms.failed_to_switch_kms_mode_cannot_decrypt"),
    /**
     * The resource text decides which argument fills each {n} placeholder, so callers must pass
     * arguments in the order that text expects.
     */
    PARAM_SHOULD_BE_SET("errors.kms.param_should_be_set"),
    PARAM_SHOULD_NOT_BE_SET("errors.kms.param_should_not_be_set");

    /**
     * Must match a key in the UserFacingStrings resource; a mismatch shows up only when an
     * exception with this constant is built.
     */
    private final String m_key;

    ErrorMessage(String key) {
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }
}
