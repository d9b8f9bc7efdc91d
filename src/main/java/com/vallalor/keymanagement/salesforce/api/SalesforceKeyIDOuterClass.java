/*
 * Holds the descriptor for the protocol buffer message SalesforceKeyID, whose fields are reached
 * through the accessor names Version, KeyId, VersionId and Ciphertext. At class load, a static
 * initializer builds the file descriptor from an embedded serialized definition that has no
 * dependencies. It then takes the message type from it and builds that type's field accessor
 * table, so both static fields are set once and never reassigned. The extension registration
 * methods add nothing.
 */
package com.vallalor.keymanagement.salesforce.api;

public final class SalesforceKeyIDOuterClass {
  private SalesforceKeyIDOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Casts to the lite overload, which registers nothing, so both overloads have no effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_salesforce_api_SalesforceKeyID_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_vallalor_keymanagement_salesforce_api_SalesforceKeyID_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file definition is split across several string literals and joined before it
    // is parsed.
    String[] descriptorData = {
      "\n\025SalesforceKeyID.proto\022)com.vallalor.ke" +
      "ymanagement.salesforce.api\"Z\n\017Salesforce" +
      "KeyID\022\017\n\007version\030\001 \001(\005\022\016\n\006key_id\030\002 \001(\t\022\022" +
      "\n\nversion_id\030\003 \001(\t\022\022\n\nciphertext\030\004 \001(\tB\002" +
      "P\001b\006proto3"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Index 0 selects the first message type that the built descriptor declares.
    internal_static_com_vallalor_keymanagement_salesforce_api_SalesforceKeyID_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The accessor names must match the descriptor's field order, because a mismatch breaks
    // reflective access to those fields.
    internal_static_com_vallalor_keymanagement_salesforce_api_SalesforceKeyID_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_salesforce_api_SalesforceKeyID_descriptor,
        new String[] { "Version", "KeyId", "VersionId", "Ciphertext", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
