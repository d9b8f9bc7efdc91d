/*
 * Carries a requested KMS mode and the config keys to apply with it, assembled through the nested
 * Builder. The Builder's setters write directly into the single instance it creates. build checks
 * that the chosen mode has its required AWS or Azure keys, and that a switch to LOCAL carries no
 * AWS or Azure key settings.
 */
package com.vallalor.keymanagement.service.manager;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.keymanagement.constants.KmsMode;
import com.vallalor.keymanagement.exceptions.TableauKMSException;
import com.vallalor.keymanagement.messages.ErrorMessage;

import java.util.HashMap;
import java.util.Map;

public class SwitchKmsModeParam
{

    /**
     * Starts empty, and only Builder methods fill it.
     */
    private Map<String, String> m_configKeys = new HashMap<>();
    private KmsMode m_kmsMode;

    public KmsMode getKmsMode()
    {
        return m_kmsMode;
    }

    public Map<String, String> getConfigKeys()
    {
        // Returns a fresh immutable copy, so callers cannot change the stored keys.
        // ImmutableMap.copyOf throws NullPointerException if withProfile or withRole stored a null
        // value.
        return ImmutableMap.copyOf(m_configKeys);
    }

    /**
     * Builder that validates the config values required for the selected mode.
     */
    public static class Builder
    {
        protected final SwitchKmsModeParam m_switchKmsModeParam;

        public Builder()
        {
            // build returns this same instance, so setters called after build change the object
            // already handed out.
            m_switchKmsModeParam = new SwitchKmsModeParam();
        }

        public Builder withAwsCmk(String cmkArn, String region)
        {
            // Null or empty arguments are skipped, leaving the key absent so that build reports it
            // as missing.
            if (!Strings.isNullOrEmpty(cmkArn)) {
                m_switchKmsModeParam.m_configKeys.put("kms.aws.cmk_arn", cmkArn);
            }
            if (!Strings.isNullOrEmpty(region)) {
                m_switchKmsModeParam.m_configKeys.put("kms.aws.region", region);
            }
            return this;
        }

        public Builder withAzureKeyVault(String keyVault, String keyName)
        {
            if (!Strings.isNullOrEmpty(keyVault)) {
                m_switchKmsModeParam.m_configKeys.put("kms.azure.key_vault", keyVault);
            }
            if (!Strings.isNullOrEmpty(keyName)) {
                m_switchKmsModeParam.m_configKeys.put("kms.azure.key_name", keyName);
            }
            return this;
        }

        public Builder withProfile(String profileName) {
            // Unlike the AWS and Azure setters, this stores the value even when it is null or
            // empty, and build does not check it.
            m_switchKmsModeParam.m_configKeys.put("kms.aws_creds_profile", profileName);
            return this;
        }

        public Builder withRole(String roleArn, String externalId)
        {
            m_switchKmsModeParam.m_configKeys.put("kms.aws.role_arn", roleArn);
            m_switchKmsModeParam.m_configKeys.put("kms.aws.role_external_id", externalId);
            return this;
        }

        public Builder withMode(String mode)
        {
            // Both the parsed enum and the raw string are kept; the raw string becomes the
            // kms.mode config value.
            m_switchKmsModeParam.m_kmsMode = KmsMode.getMode(mode);
            m_switchKmsModeParam.m_configKeys.put("kms.mode", mode);
            return this;
        }

        public SwitchKmsModeParam build()
        {
            // Fails when no mode was set through withMode.
            if (m_switchKmsModeParam.m_kmsMode == null) {
                throw new RuntimeException("Mode needs to be set");
            }
            final String modeName = m_switchKmsModeParam.m_kmsMode.toString();
            // Modes other than AWS, LOCAL and AZURE pass without key checks. Example: AWS with
            // only a region set fails on kms.aws.cmk_arn, which is checked first.
            if (KmsMode.AWS == m_switchKmsModeParam.m_kmsMode) {
                validateKeyIsSet("kms.aws.cmk_arn", modeName);
                validateKeyIsSet("kms.aws.region", modeName);
            }
            else if (KmsMode.LOCAL == m_switchKmsModeParam.m_kmsMode) {
                validateKeyIsNotSet("kms.aws.cmk_arn", modeName);
                validateKeyIsNotSet("kms.aws.region", modeName);
                validateKeyIsNotSet("kms.azure.key_vault", modeName);
                validateKeyIsNotSet("kms.azure.key_name", modeName);

            } else if(KmsMode.AZURE == m_switchKmsModeParam.m_kmsMode) {
                validateKeyIsSet("kms.azure.key_vault", modeName);
                validateKeyIsSet("kms.azure.key_name", modeName);
            }
            return m_switchKmsModeParam;
        }

        protected void validateKeyIsSet(String configKey, String mode)
        {
            // A key counts as set only if it is present with a non-empty value.
            if (!m_switchKmsModeParam.m_configKeys.containsKey(configKey) ||
                Strings.isNullOrEmpty(m_switchKmsModeParam.m_configKeys.get(configKey))) {
                throw new TableauKMSException(ErrorMessage.PARAM_SHOULD_BE_SET, mode);
            }
        }

        protected void validateKeyIsNotSet(String configKey, String mode)
        {
            // An entry with an empty value counts as unset, so it does not block a switch to
            // LOCAL.
            if (m_switchKmsModeParam.m_configKeys.containsKey(configKey) &&
                !Strings.isNullOrEmpty(m_switchKmsModeParam.m_configKeys.get(configKey))) {
                String value = m_switchKmsModeParam.m_configKeys.get(configKey);
                throw new TableauKMSException(ErrorMessage.PARAM_SHOULD_NOT_BE_SET, value, mode);
            }
        }

    }
}
