package com.vallalor.keymanagement.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.InstanceProfileCredentialsProvider;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.kms.AWSKMS;
import com.amazonaws.services.kms.AWSKMSClientBuilder;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.services.securitytoken.model.AssumeRoleRequest;
import com.amazonaws.services.securitytoken.model.AssumeRoleResult;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.vallalor.keymanagement.audit.AuditLogger;
import com.vallalor.keymanagement.config.KmsConfig;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** Utilities to help authenticate to AWS using a credentials profile, the instance role, or explicit
 * access and secret tokens from the configuration, optionally delegating to an IAM role. */
public class AwsAuthHelper {
  private static final AuditLogger LOGGER = new AuditLogger(AwsAuthHelper.class);

  /**
   * Assumed-role credentials last 15 * 60 = 900 seconds. The static provider built from them never
   * refreshes.
   */
  public static final int ASSUME_ROLE_DURATION_SECONDS = 15 * 60;

  /**
   * Only these keys get a "_decrypt" override in getConfigValueWithDecryptRole.
   */
  private static final Set<String> IAM_ROLE_CONFIG_KEYS = ImmutableSet.of(
    "kms.aws.role_arn",
    "kms.aws.role_external_id"
  );

  public static AWSKMS getKmsClient(AWSCredentialsProvider credentialsProvider, String awsRegion) {
    return AWSKMSClientBuilder.standard()
      .withCredentials(credentialsProvider)
      .withRegion(awsRegion)
      .build();
  }

  /** Builds a provider for credentials that can actually decrypt data, using special IAM roles if available
   * for that purpose. */
  public static AWSCredentialsProvider getCredentialsProviderForDecrypt(KmsConfig configFetcher) {
    // Wraps the config so that only the role keys are redirected. Every other lookup, such as
    // region and tokens, passes through.
    KmsConfig fetcherForDecryptRole = KmsConfig.fromFunction(key -> getConfigValueWithDecryptRole(configFetcher, key));
    return getCredentialsProvider(fetcherForDecryptRole);
  }

  /**
   * Precedence is a credentials profile name first, then the instance role when no access token is
   * set, then static keys, which become temporary when a session token is present. Whichever
   * source is chosen may then be replaced by an assumed role.
   */
  public static AWSCredentialsProvider getCredentialsProvider(KmsConfig configFetcher) {
    Optional<AWSCredentialsProvider> credentialsProvider = Optional.empty();

    // Create credentials provider

    String credentialsProfile = configFetcher.get("kms.aws_creds_profile");
    if (!Strings.isNullOrEmpty(credentialsProfile)) {
      LOGGER.audit("Will use the default credential profiles file to connect to AWS.");
      credentialsProvider = Optional.of(new ProfileCredentialsProvider(credentialsProfile));
    }

    String awsAccessToken = configFetcher.get("kms.aws.access_token");
    // This is reached only when no profile is set. An empty access token selects the instance
    // role.
    if (!credentialsProvider.isPresent() && Strings.isNullOrEmpty(awsAccessToken)) {
      LOGGER.audit("AWS KMS Access tokens not available, will attempt to connect using Instance role");
      credentialsProvider = Optional.of(InstanceProfileCredentialsProvider.getInstance());
    }

    String awsSessionToken = configFetcher.get("kms.aws.session_token");
    String awsSecretToken = configFetcher.get("kms.aws.secret_token");
    if (!credentialsProvider.isPresent()) {
      if (Strings.isNullOrEmpty(awsSessionToken)) {
        LOGGER.audit("Using credentials for access token " + awsAccessToken);
        credentialsProvider = Optional.of(new AWSStaticCredentialsProvider(new BasicAWSCredentials(awsAccessToken, awsSecretToken)));
      } else {
        LOGGER.audit("Using temporary credentials for access token " + awsAccessToken + " along with a session token.");
        credentialsProvider = Optional.of(new AWSStaticCredentialsProvider(new BasicSessionCredentials(awsAccessToken, awsSecretToken, awsSessionToken)));
      }
    }

    // The branches above always set a provider, so this holds for every configuration.
    Preconditions.checkState(credentialsProvider.isPresent(), "None of the available methods to authenticate with AWS were used");

    // Delegate to an IAM role if one is configured, then return

    return assumeDelegatedRoleIfAvailable(configFetcher, credentialsProvider.get());
  }

  /** Performs the STS assume-role call. */
  private static AssumeRoleResult callAwsAssumeRole(AWSSecurityTokenService stsClient, AssumeRoleRequest request) {
    return stsClient.assumeRole(request);
  }

  /** If the configuration specifies an IAM role to assume, use that for credentials.
   * If no role was provided, fall back to the provided credentials provider. */
  private static AWSCredentialsProvider assumeDelegatedRoleIfAvailable(
    KmsConfig configFetcher,
    AWSCredentialsProvider credentialsProvider
  ) {
    String roleARN = configFetcher.get("kms.aws.role_arn");
    String externalID = configFetcher.get("kms.aws.role_external_id");
    // The name is the user name, an underscore and a random UUID, so each call gets a distinct
    // session name.
    String roleSessionName = System.getProperty("user.name") + '_' + UUID.randomUUID().toString();

    // An empty or missing role ARN means no delegation. The external ID is sent only together with
    // a role, and it may be null.
    if (!Strings.isNullOrEmpty(roleARN)) {
      LOGGER.audit("Will use access delegated to " + roleARN + " with external ID " + externalID + " and role session name " + roleSessionName);

      // The STS client signs with the base credentials, so the base identity must be allowed to
      // assume the role.
      String awsRegion = configFetcher.get("kms.aws.region");
      AWSSecurityTokenService stsClient = AWSSecurityTokenServiceClientBuilder.standard()
        .withCredentials(credentialsProvider)
        .withRegion(awsRegion)
        .build();

      AssumeRoleRequest assumeRoleRequest = new AssumeRoleRequest()
        .withRoleArn(roleARN)
        .withExternalId(externalID)
        .withRoleSessionName(roleSessionName)
        .withDurationSeconds(ASSUME_ROLE_DURATION_SECONDS);

      AssumeRoleResult assumeRoleResult;
      try {
        assumeRoleResult = callAwsAssumeRole(stsClient, assumeRoleRequest);
      } finally {
        // The client is used for this one call, so its connection pool is released here.
        stsClient.shutdown();
      }

      // The result holds fixed session credentials. Once ASSUME_ROLE_DURATION_SECONDS pass, a new
      // provider must be built.
      return new AWSStaticCredentialsProvider(getCredentialsFromAssumedRole(assumeRoleResult));
    } else {
      return credentialsProvider;  // No delegation necessary
    }
  }

  private static AWSCredentials getCredentialsFromAssumedRole(AssumeRoleResult assumeRoleResult) {
    return new BasicSessionCredentials(
      assumeRoleResult.getCredentials().getAccessKeyId(),
      assumeRoleResult.getCredentials().getSecretAccessKey(),
      assumeRoleResult.getCredentials().getSessionToken()
    );
  }

  /** Replaces IAM role settings with the "_decrypt" overrides to support decryption of wrapped keys, if such
   * ones are specified.  Returns the original otherwise. */
  private static String getConfigValueWithDecryptRole(KmsConfig configFetcher, String key) {
    // For example, when kms.aws.role_arn_decrypt is set, a lookup of kms.aws.role_arn returns it.
    // An empty override falls back to the plain key.
    if (IAM_ROLE_CONFIG_KEYS.contains(key)) {
      String value = configFetcher.get(key + "_decrypt");
      if (!Strings.isNullOrEmpty(value)) {
        return value;
      }
    }

    return configFetcher.get(key);
  }
}
