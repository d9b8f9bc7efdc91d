/*
 * Holds audit tag names, each built by joining a shared KMS prefix to a suffix.
 */
package com.vallalor.keymanagement.constants;

public class AuditTags
{
    private static final String KMS_PREFIX = "SECFEAT_KMS_";
    public static final String INACCESSIBLE_BACKUP_KEYSTORE = KMS_PREFIX + "INACCESSIBLE_BACKUP_KEYSTORE";
}
