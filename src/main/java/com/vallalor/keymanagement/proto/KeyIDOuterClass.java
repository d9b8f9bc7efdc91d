/*
 * Builds the protobuf file descriptor for the KeyID message once, when the class loads, from
 * serialized descriptor data, and links it to the CommonConstructs descriptor it depends on. The
 * static initializer then takes the first message type from that descriptor and pairs it with a
 * reflection accessor table keyed by field names, holding both in package-private static fields.
 */
package com.vallalor.keymanagement.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class KeyIDOuterClass {
  private KeyIDOuterClass() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast picks the lite overload, which registers nothing.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  static final Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_proto_KeyID_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable internal_static_com_vallalor_keymanagement_proto_KeyID_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\n\013KeyID.proto\022 com.vallalor.keymanagemen" +
      "t.proto\032\026CommonConstructs.proto\"9\n\005KeyID" +
      "\022\017\n\007version\030\001 \001(\005\022\016\n\006kms_id\030\002 \001(\t\022\017\n\007pay" +
      "load\030\003 \001(\014B\002P\001b\006proto3"
    };
    // The dependency array supplies the already built CommonConstructs descriptor so references to
    // it can resolve.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          CommonConstructs.getDescriptor(),
        });
    internal_static_com_vallalor_keymanagement_proto_KeyID_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_com_vallalor_keymanagement_proto_KeyID_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_proto_KeyID_descriptor,
        new String[] { "Version", "KmsId", "Payload", });
    CommonConstructs.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
