package com.vallalor.keymanagement.data;

/**
 * Morphology for data that is somehow applicable towards the configuration of the
 * KMS. That being said, this doesn't provide any common methods, but allows
 * for Java type-checking to separate KMS data from other data stored in the system.
 */
public interface IKMSData
{
}
