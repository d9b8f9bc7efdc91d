/*
 * Names the audit event kinds; toString of an AuditableEvent prints the constant's name.
 */
package com.vallalor.keymanagement.audit;

public enum AuditableEventType {
  UNKNOWN,
  AZURE_RMK_WRAP_ATTEMPT,
  AZURE_RMK_WRAP_SUCCESS,
  AZURE_RMK_UNWRAP_ATTEMPT,
  AZURE_RMK_UNWRAP_SUCCESS,
  GENERATE_RMK,
  WRAP_KMS_STORE_ATTEMPT,
  WRAP_KMS_STORE_SUCCESS,
  UNWRAP_KMS_STORE_ATTEMPT,
  UNWRAP_KMS_STORE_SUCCESS;
}
