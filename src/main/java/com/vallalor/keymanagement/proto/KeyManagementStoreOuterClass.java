/*
 * Holds the protobuf schema for the key management store and the lookup objects that generated
 * message classes use for reflection. A static initializer builds the file descriptor from the
 * embedded serialized descriptor data, with CommonConstructs' descriptor as its one dependency. It
 * then picks each message type out of that descriptor and wraps it in a field accessor table
 * naming its fields. Top-level types are taken by position (0, then 1) and nested types from their
 * parent's descriptor, so these indices and name arrays must follow the declaration order in the
 * schema.
 */
package com.vallalor.keymanagement.proto;

// source: KeyManagementStore.proto

public final class KeyManagementStoreOuterClass {
  /**
   * Private so the class is never instantiated; all its state is static.
   */
  private KeyManagementStoreOuterClass() {}
  /**
   * The body is empty, so this registers nothing in the given registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Upcasts and delegates to the lite overload, so both overloads behave the same, which here
   * means doing nothing.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor of the KeyManagementStore message, assigned once in the static initializer below.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_descriptor;
  /**
   * Binds the message's fields to generated accessors by the camel-case names given in the static
   * initializer.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_fieldAccessorTable;
  /**
   * Descriptor of the entry type nested in KeyManagementStore, taken from its parent's nested
   * types.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_KmsBackendsEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_KmsBackendsEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_fieldAccessorTable;

  /**
   * Returns the descriptor built in the static initializer, which runs on first use of the class,
   * so callers always see it already built.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the file descriptor, split into concatenated literals; the field names
    // passed to the accessor tables below must agree with it.
    java.lang.String[] descriptorData = {
      "\n\030KeyManagementStore.proto\022 com.vallalor" +
      ".keymanagement.proto\032\026CommonConstructs.p" +
      "roto\"\357\001\n\022KeyManagementStore\022\026\n\016current_k" +
      "ms_id\030\001 \001(\t\022[\n\014kms_backends\030\002 \003(\0132E.com." +
      "vallalor.keymanagement.proto.KeyManageme" +
      "ntStore.KmsBackendsEntry\032d\n\020KmsBackendsE" +
      "ntry\022\013\n\003key\030\001 \001(\t\022?\n\005value\030\002 \001(\01320.com.v" +
      "allalor.keymanagement.proto.KMSBackendIn" +
      "fo:\0028\001\"\317\004\n\016KMSBackendInfo\022\n\n\002id\030\001 \001(\t\022=\n" +
      "\007backend\030\002 \001(\0162,.com.vallalor.keymanagem" +
      "ent.proto.KMSBackend\022Y\n\020read_write_state" +
      "\030\003 \001(\0162?.com.vallalor.keymanagement.prot" +
      "o.KMSBackendInfo.ReadWriteState\022\033\n\023initi" +
      "alization_time\030\004 \001(\003\022\027\n\017expiration_time\030" +
      "\005 \001(\003\022\033\n\023transition_to_write\030\006 \001(\003\022\037\n\027tr" +
      "ansition_to_read_only\030\007 \001(\003\022P\n\nmaster_ke" +
      "y\030\010 \001(\0132:.com.vallalor.keymanagement.pro" +
      "to.KMSBackendInfo.MasterKeyH\000\032\224\001\n\tMaster" +
      "Key\022\013\n\003key\030\001 \001(\014\022>\n\talgorithm\030\002 \001(\0162+.co" +
      "m.vallalor.keymanagement.proto.Algorithm" +
      "\022:\n\007purpose\030\003 \001(\0162).com.vallalor.keymana" +
      "gement.proto.Purpose\"/\n\016ReadWriteState\022\016" +
      "\n\nREAD_WRITE\020\000\022\r\n\tREAD_ONLY\020\001B\t\n\007kmsData" +
      "B\002P\001b\006proto3"
    };
    // Building needs the CommonConstructs descriptor first, and calling its getDescriptor triggers
    // that class's own static initialization.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.vallalor.keymanagement.proto.CommonConstructs.getDescriptor(),
        });
    // Index 0 is the first top-level message type in the schema.
    internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Accessor names are listed in field order: "CurrentKmsId" first, then "KmsBackends".
    internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_descriptor,
        new java.lang.String[] { "CurrentKmsId", "KmsBackends", });
    // The entry type is the first nested type of KeyManagementStore, so it is read from that
    // descriptor rather than from the file.
    internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_KmsBackendsEntry_descriptor =
      internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_descriptor.getNestedTypes().get(0);
    internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_KmsBackendsEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_proto_KeyManagementStore_KmsBackendsEntry_descriptor,
        new java.lang.String[] { "Key", "Value", });
    // Index 1 is the second top-level message type; reordering the schema would shift this lookup.
    internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // The nine accessor names, from "Id" to "KmsData", must match the message's fields in order.
    internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor,
        new java.lang.String[] { "Id", "Backend", "ReadWriteState", "InitializationTime", "ExpirationTime", "TransitionToWrite", "TransitionToReadOnly", "MasterKey", "KmsData", });
    // MasterKey is the first nested type of KMSBackendInfo.
    internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_descriptor =
      internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor.getNestedTypes().get(0);
    internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_descriptor,
        new java.lang.String[] { "Key", "Algorithm", "Purpose", });
    // The return value is discarded; the call only makes sure the dependency's class is
    // initialized.
    com.vallalor.keymanagement.proto.CommonConstructs.getDescriptor();
  }
}
