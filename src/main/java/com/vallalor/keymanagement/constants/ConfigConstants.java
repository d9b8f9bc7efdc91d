/*
 * Defines the configuration key strings that KMS code looks up, grouped by backend, plus two name
 * suffixes and an immutable list that names some AWS and Azure keys as cloud-only. Every member is
 * a static final string or an immutable list, so the class shares no mutable state between
 * callers.
 */
package com.vallalor.keymanagement.constants;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Constant strings related to configuration files.
 *
 */
@SuppressWarnings("MemberName")
public class ConfigConstants
{
    /**
     * This is only a suffix, not a full key, so it must be appended to a name: "x" becomes
     * "x_bak".
     */
    public static final String SECONDARY_KEY_SUFFIX = "_bak";
    /**
     * This is also only a suffix, so appending it to a name such as "reader" gives
     * "reader_decrypt".
     */
    public static final String DECRYPT_ROLE_SUFFIX = "_decrypt";

    //----------------------------------------------------------------------
    // KMS configuration values
    //----------------------------------------------------------------------
    public static final String KMS_MANAGER_TYPE = "kms.manager_type";
    public static final String KMS_AWS_CREDENTIALS_PROFILE = "kms.aws_creds_profile";
    /**
     * This key lives under the "features." namespace rather than "kms.", so it must be looked up
     * by its full string.
     */
    public static final String KMS_FEATURE_FLAG = "features.KMS_EncryptionAtRest";
    public static final String KMS_PROCESS_BLACKLIST_KEY = "kms.process_blacklist";

    /**
     * Keys from here down share the "kms." prefix, with AWS settings under "kms.aws." and Azure
     * settings under "kms.azure.".
     */
    public static final String PERSISTENT_STORE_KEY = "kms.persistent_store";
    public static final String KMS_MODE_KEY = "kms.mode";
    public static final String KMS_AWS_ACCESS_TOKEN_KEY = "kms.aws.access_token";
    public static final String KMS_AWS_SECRET_TOKEN_KEY = "kms.aws.secret_token";
    public static final String KMS_AWS_SESSION_TOKEN_KEY = "kms.aws.session_token";
    /**
     * Region, root master key, root master key ID and CMK ARN are the AWS keys also listed in
     * CLOUD_ONLY_CONFIG_KEYS, while the access, secret, session and role keys are not.
     */
    public static final String KMS_AWS_CMK_ARN_KEY = "kms.aws.cmk_arn";
    public static final String KMS_AWS_ROLE_ARN_KEY = "kms.aws.role_arn";
    public static final String KMS_AWS_ROLE_EXTERNAL_ID_KEY = "kms.aws.role_external_id";
    public static final String KMS_AWS_REGION_KEY = "kms.aws.region";
    public static final String KMS_AWS_ROOT_MASTER_KEY = "kms.aws.root_master_key";
    public static final String KMS_AWS_ROOT_MASTER_KEY_ID = "kms.aws.root_master_key_id";
    /**
     * Vault, key name and key ID are the Azure keys in CLOUD_ONLY_CONFIG_KEYS, while the root
     * master key, tenant, client ID and client secret keys are left out.
     */
    public static final String KMS_AZURE_KEY_VAULT = "kms.azure.key_vault";
    public static final String KMS_AZURE_KEY_NAME = "kms.azure.key_name";
    public static final String KMS_AZURE_KEY_ID = "kms.azure.key_id";
    public static final String KMS_AZURE_ROOT_MASTER_KEY = "kms.azure.root_master_key";
    public static final String KMS_AZURE_ROOT_MASTER_KEY_ID = "kms.azure.root_master_key_id";
    public static final String KMS_AZURE_TENANT_ID = "kms.azure.tenant_id";
    public static final String KMS_AZURE_CLIENT_ID = "kms.azure.client_id";
    public static final String KMS_AZURE_CLIENT_SECRET = "kms.azure.client_secret";

    // KMS configuration values for the Salesforce KMS backend:
    public static final String KMS_SALESFORCE_URI = "kms.salesforce.base_uri";
    /**
     * These Salesforce keys share the "kms.salesforce." prefix, and none of them appears in
     * CLOUD_ONLY_CONFIG_KEYS.
     */
    public static final String KMS_SALESFORCE_CLIENT_KEY = "kms.salesforce.client_key";
    public static final String KMS_SALESFORCE_CLIENT_CERT_CHAIN = "kms.salesforce.client_cert_chain";
    public static final String KMS_SALESFORCE_CA_CERT_BUNDLE = "kms.salesforce.ca_cert_bundle";
    public static final String KMS_SALESFORCE_LOCAL_DEV = "kms.salesforce.local_dev";

    /**
     * This key sits outside the "kms." prefix, unlike most keys here.
     */
    public static final String COMMON_POD_ID = "pod.id";


    //----------------------------------------------------------------------
    // Configuration settings
    //----------------------------------------------------------------------
    public static final List<String> CLOUD_ONLY_CONFIG_KEYS = ImmutableList.of(
            KMS_AWS_REGION_KEY,
            KMS_AWS_ROOT_MASTER_KEY,
            KMS_AWS_ROOT_MASTER_KEY_ID,
            KMS_AWS_CMK_ARN_KEY,
            KMS_AZURE_KEY_VAULT,
            KMS_AZURE_KEY_NAME,
            KMS_AZURE_KEY_ID
    );
}
