package com.vallalor.keymanagement.azure;

import com.azure.core.credential.TokenCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.google.common.base.Strings;
import com.vallalor.keymanagement.config.KmsConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureCredentialBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(AzureCredentialBuilder.class);

    /**
     * A tenant ID in the config selects client-secret authentication and then also requires a
     * client ID and secret. Without one, DefaultAzureCredential is used instead. KmsConfig.get
     * returns "" for a missing, empty or failed lookup, so the null-or-empty check covers all
     * three.
     */
    public TokenCredential build(KmsConfig config) {
        String azureTenantId = config.get("kms.azure.tenant_id");

        // The DefaultAzureCredentialBuilder essentially does a lookup of environment variables and then falls back to trying
        // other methods of authenticating. In certain contexts this can be ideal. However, if the config specifies a tenant ID
        // then we should only authenticate with the credentials in the config.
        if (Strings.isNullOrEmpty(azureTenantId)) {
            LOGGER.info("Authenticating to Azure via DefaultAzureCredential");
            return new DefaultAzureCredentialBuilder().build();
        } else {
            LOGGER.info(
                    "Found {} as the Azure tenant ID in the config. Will authenticate using credentials from the config.",
                    azureTenantId
            );
            String azureClientId = config.get("kms.azure.client_id");
            String azureClientSecret = config.get("kms.azure.client_secret");

            // A missing client ID or secret fails here rather than quietly falling back to
            // DefaultAzureCredential.
            if (Strings.isNullOrEmpty(azureClientId)) {
                throw new RuntimeException("kms.azure.client_id must not be null or empty");
            }
            if (Strings.isNullOrEmpty(azureClientSecret)) {
                throw new RuntimeException("kms.azure.client_secret must not be null or empty");
            }

            return new ClientSecretCredentialBuilder()
                    .tenantId(azureTenantId)
                    .clientId(azureClientId)
                    .clientSecret(azureClientSecret)
                    .build();
        }
    }
}
