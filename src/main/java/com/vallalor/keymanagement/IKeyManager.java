package com.vallalor.keymanagement;

/**
 * Marker interface for the full Key Management API
 */
interface IKeyManager extends IKeyGenerator, IKeyRetriever, IKeyInfoProvider {
}
