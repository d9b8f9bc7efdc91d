package com.vallalor.keymanagement.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the KeyID message and its builder, so callers can accept either one.
 */
public interface KeyIDOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.vallalor.keymanagement.proto.KeyID)
    MessageOrBuilder {

  /**
   * <code>int32 version = 1;</code>
   */
  int getVersion();

  /**
   * <code>string kms_id = 2;</code>
   */
  String getKmsId();
  /**
   * <code>string kms_id = 2;</code>
   */
  ByteString
      getKmsIdBytes();

  /**
   * <code>bytes payload = 3;</code>
   */
  ByteString getPayload();
}
