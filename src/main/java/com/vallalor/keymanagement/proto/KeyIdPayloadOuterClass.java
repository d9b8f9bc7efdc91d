/*
 * Holds the protobuf file descriptor for the KeyIdPayload message, plus what reflection needs to
 * read and write it. A static initializer builds the descriptor from serialized descriptor bytes
 * and links it to the CommonConstructs descriptor it depends on. It then takes the first message
 * type and wraps it in a field accessor table. getDescriptor returns the built descriptor, and
 * registerAllExtensions registers nothing.
 */
package com.vallalor.keymanagement.proto;

public final class KeyIdPayloadOuterClass {
  private KeyIdPayloadOuterClass() {}

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {}

  /**
   * The full-registry overload upcasts and delegates to the lite overload, so both register the
   * same empty set.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_vallalor_keymanagement_proto_KeyIdPayload_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_com_vallalor_keymanagement_proto_KeyIdPayload_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block below, before any caller can reach getDescriptor.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\n\022KeyIdPayload.proto\022 com.vallalor.keyma" +
      "nagement.proto\032\026CommonConstructs.proto\"\230" +
      "\002\n\014KeyIdPayload\022\013\n\003key\030\001 \001(\014\022=\n\007backend\030" +
      "\002 \001(\0162,.com.vallalor.keymanagement.proto" +
      ".KMSBackend\022>\n\talgorithm\030\003 \001(\0162+.com.val" +
      "lalor.keymanagement.proto.Algorithm\022:\n\007p" +
      "urpose\030\004 \001(\0162).com.vallalor.keymanagemen" +
      "t.proto.Purpose\022\027\n\017generation_time\030\005 \001(\003" +
      "\022\027\n\017expiration_time\030\006 \001(\003\022\016\n\006siteId\030\007 \001(" +
      "\005B\002P\001b\006proto3"
    };
    // The dependency array must include every imported file's descriptor, or building this
    // descriptor fails.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.vallalor.keymanagement.proto.CommonConstructs.getDescriptor(),
        });
    // get(0) relies on the payload being the first message type declared in the file.
    internal_static_com_vallalor_keymanagement_proto_KeyIdPayload_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // These camel-case names follow the message's field order and are used to find the accessor
    // methods by name.
    internal_static_com_vallalor_keymanagement_proto_KeyIdPayload_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_vallalor_keymanagement_proto_KeyIdPayload_descriptor,
        new String[] { "Key", "Backend", "Algorithm", "Purpose", "GenerationTime", "ExpirationTime", "SiteId", });
    // Forces CommonConstructs to initialize before this class finishes its own initialization.
    com.vallalor.keymanagement.proto.CommonConstructs.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
