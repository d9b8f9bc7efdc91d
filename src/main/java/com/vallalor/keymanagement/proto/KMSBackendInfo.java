/*
 * Holds a protocol buffer message that describes one key-management backend: a text id, a backend
 * kind, a read/write state, four int64 timestamps and an optional MasterKey kept in a one-member
 * oneof. Bytes come in through PARSER, whose parsePartialFrom runs the private stream constructor
 * to decode each tag into a field. writeTo and getSerializedSize turn the fields back into bytes
 * and leave out default values. A built message has no setters; changes go through Builder, which
 * keeps its own copies of the fields, merges other messages field by field and copies everything
 * into a new instance in buildPartial. MasterKey follows the same parse, write, merge and build
 * pattern for its key bytes, algorithm and purpose. ReadWriteState and KmsDataCase map wire
 * numbers to enum constants.
 */
package com.vallalor.keymanagement.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * Describes the state of a backend in the Key Management Store.
 * </pre>
 *
 * Protobuf type {@code com.vallalor.keymanagement.proto.KMSBackendInfo}
 */
public final  class KMSBackendInfo extends
		GeneratedMessageV3 implements
		// @@protoc_insertion_point(message_implements:com.vallalor.keymanagement.proto.KMSBackendInfo)
		KMSBackendInfoOrBuilder {

	private static final long serialVersionUID = 0L;
	// Use KMSBackendInfo.newBuilder() to construct.
	private KMSBackendInfo(GeneratedMessageV3.Builder<?> builder) {
		// Used only by buildPartial, which writes every field into the new instance right after
		// this constructor returns, so field values set here would be overwritten.
		super(builder);
	}
	/**
	 * Gives the empty defaults: empty id and enum numbers 0, with the four timestamps left at
	 * Java's default 0L and no oneof member set. DEFAULT_INSTANCE, newInstance and the parsing
	 * constructor (through this()) all start from this state.
	 */
	private KMSBackendInfo() {
		id_ = "";
		backend_ = 0;
		readWriteState_ = 0;
	}

	/**
	 * Lets the runtime create a blank instance without access to the private constructor; the
	 * parameter only serves to pick this overload.
	 */
	@Override
	@SuppressWarnings({"unused"})
	protected Object newInstance(
			UnusedPrivateParameter unused) {
		return new KMSBackendInfo();
	}

	/**
	 * Returns the fields that the parsing constructor did not recognize, so that writeTo can send
	 * them out again unchanged.
	 */
	@Override
	public final UnknownFieldSet
	getUnknownFields() {
		return this.unknownFields;
	}
	/**
	 * Decodes one message from the stream. Each case label is a full tag, which is the field
	 * number shifted left by three bits and ORed with the wire type. For example, 10 is field 1
	 * with wire type 2 (length-delimited), and 16 is field 2 with wire type 0 (varint). The loop
	 * ends on tag 0 (end of input) or when parseUnknownField reports an end-group tag.
	 */
	private KMSBackendInfo(
			CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		this();
		// The registry is checked up front, although here it is only passed on to the nested
		// MasterKey parser and to parseUnknownField.
		if (extensionRegistry == null) {
			throw new NullPointerException();
		}
		UnknownFieldSet.Builder unknownFields =
				UnknownFieldSet.newBuilder();
		try {
			boolean done = false;
			while (!done) {
				// readTag returns 0 once the input is used up, and case 0 then ends the loop.
				int tag = input.readTag();
				switch (tag) {
					case 0:
						done = true;
						break;
					// Tag 10 is field 1. readStringRequireUtf8 throws
					// InvalidProtocolBufferException on bytes that are not valid UTF-8, so id_
					// always holds decodable text after parsing.
					case 10: {
						String s = input.readStringRequireUtf8();

						id_ = s;
						break;
					}
					// Tag 16 is field 2. The raw number is stored without checking it against
					// KMSBackend, so a number this code does not know survives a round trip and
					// shows up as UNRECOGNIZED only through getBackend.
					case 16: {
						int rawValue = input.readEnum();

						backend_ = rawValue;
						break;
					}
					// Tag 24 is field 3, handled like field 2. A value such as 5 is kept as 5 in
					// readWriteState_ and reads back as UNRECOGNIZED from getReadWriteState.
					case 24: {
						int rawValue = input.readEnum();

						readWriteState_ = rawValue;
						break;
					}
					// Tags 32, 40, 48 and 56 are fields 4 to 7 as varints. If a field occurs
					// twice, the later value overwrites the earlier one.
					case 32: {

						initializationTime_ = input.readInt64();
						break;
					}
					case 40: {

						expirationTime_ = input.readInt64();
						break;
					}
					case 48: {

						transitionToWrite_ = input.readInt64();
						break;
					}
					case 56: {

						transitionToReadOnly_ = input.readInt64();
						break;
					}
					// Tag 66 is field 8 with wire type 2 (8 << 3 | 2). If an earlier occurrence
					// already set the master key, the new bytes are merged into it field by field
					// instead of replacing it, so two partial master_key entries in one stream
					// combine.
					case 66: {
						MasterKey.Builder subBuilder = null;
						if (kmsDataCase_ == 8) {
							subBuilder = ((MasterKey) kmsData_).toBuilder();
						}
						kmsData_ =
								input.readMessage(MasterKey.parser(), extensionRegistry);
						if (subBuilder != null) {
							subBuilder.mergeFrom((MasterKey) kmsData_);
							kmsData_ = subBuilder.buildPartial();
						}
						// The case is set only after kmsData_ holds the new MasterKey, so
						// hasMasterKey and kmsData_ agree whenever the constructor finishes
						// normally.
						kmsDataCase_ = 8;
						break;
					}
					default: {
						// Tags with no case here are kept in unknownFields. A false return means
						// an end-group tag was read, which ends this message.
						if (!parseUnknownField(
								input, unknownFields, extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
				}
			}
		} catch (InvalidProtocolBufferException e) {
			// Attaches the partly filled message to the exception, so Builder.mergeFrom can
			// recover and merge whatever was read before the failure.
			throw e.setUnfinishedMessage(this);
		} catch (IOException e) {
			// Any other I/O failure is wrapped, so callers of the parser only ever see
			// InvalidProtocolBufferException.
			throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
		} finally {
			// This runs on success and on failure alike, so even an unfinished message returned
			// through the exception carries the unknown fields read so far.
			this.unknownFields = unknownFields.build();
			makeExtensionsImmutable();
		}
	}
	public static final Descriptors.Descriptor
	getDescriptor() {
		// Descriptor data is held in the outer class's static tables, and KMSBackendInfo and its
		// Builder both read from there.
		return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor;
	}

	@Override
	protected FieldAccessorTable
	internalGetFieldAccessorTable() {
		// The accessor table lets reflective calls such as setField and getField reach the fields
		// of this class and its Builder. ensureFieldAccessorsInitialized fills it in on first use.
		return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_fieldAccessorTable
				.ensureFieldAccessorsInitialized(
						KMSBackendInfo.class, Builder.class);
	}

	/**
	 * <pre>
	 * If READ_WRITE, the backend can be written to and read from.
	 * If READ_ONLY, the backend can only be read from.
	 * </pre>
	 *
	 * Protobuf enum {@code com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState}
	 */
	public enum ReadWriteState
			implements ProtocolMessageEnum {
		/**
		 * <code>READ_WRITE = 0;</code>
		 */
		READ_WRITE(0),
		/**
		 * <code>READ_ONLY = 1;</code>
		 */
		READ_ONLY(1),
		/**
		 * Stands for any wire number that has no constant here. It is never written out; the raw
		 * number is kept in the int field instead.
		 */
		UNRECOGNIZED(-1),
		;

		/**
		 * <code>READ_WRITE = 0;</code>
		 */
		public static final int READ_WRITE_VALUE = 0;
		/**
		 * <code>READ_ONLY = 1;</code>
		 */
		public static final int READ_ONLY_VALUE = 1;


		/**
		 * Throws for UNRECOGNIZED because -1 is not a real wire value. Code that needs the stored
		 * number of an unknown value should use getReadWriteStateValue.
		 */
		public final int getNumber() {
			if (this == UNRECOGNIZED) {
				throw new IllegalArgumentException(
						"Can't get the number of an unknown enum value.");
			}
			return value;
		}

		/**
		 * @deprecated Use {@link #forNumber(int)} instead.
		 */
		@Deprecated
		public static ReadWriteState valueOf(int value) {
			// Kept as an alias so that older callers keep working; it behaves exactly like
			// forNumber.
			return forNumber(value);
		}

		/**
		 * Returns null for numbers without a constant, for example 7. Getters such as
		 * getReadWriteState turn that null into UNRECOGNIZED, so callers never see null from them.
		 */
		public static ReadWriteState forNumber(int value) {
			switch (value) {
				case 0: return READ_WRITE;
				case 1: return READ_ONLY;
				default: return null;
			}
		}

		public static Internal.EnumLiteMap<ReadWriteState>
		internalGetValueMap() {
			return internalValueMap;
		}
		/**
		 * Lets the runtime map wire numbers to constants through the Internal.EnumLiteMap
		 * interface, using the same forNumber lookup.
		 */
		private static final Internal.EnumLiteMap<
						ReadWriteState> internalValueMap =
				new Internal.EnumLiteMap<ReadWriteState>() {
					public ReadWriteState findValueByNumber(int number) {
						return ReadWriteState.forNumber(number);
					}
				};

		public final Descriptors.EnumValueDescriptor
		getValueDescriptor() {
			// UNRECOGNIZED has no entry in the descriptor, so it is refused before the ordinal is
			// used as an index.
			if (this == UNRECOGNIZED) {
				throw new IllegalStateException(
						"Can't get the descriptor of an unrecognized enum value.");
			}
			// Uses the constant's ordinal as an index into the descriptor's values. This relies on
			// READ_WRITE and READ_ONLY being declared in the same order as in the schema.
			return getDescriptor().getValues().get(ordinal());
		}
		public final Descriptors.EnumDescriptor
		getDescriptorForType() {
			return getDescriptor();
		}
		public static final Descriptors.EnumDescriptor
		getDescriptor() {
			// Takes the first enum type nested in the KMSBackendInfo descriptor, so this index
			// depends on the order of nested enums in the schema.
			return KMSBackendInfo.getDescriptor().getEnumTypes().get(0);
		}

		/**
		 * Cached once because values() returns a fresh copy of the array on every call.
		 */
		private static final ReadWriteState[] VALUES = values();

		public static ReadWriteState valueOf(
				Descriptors.EnumValueDescriptor desc) {
			// A descriptor from some other enum type is refused, so an index is never looked up in
			// the wrong list.
			if (desc.getType() != getDescriptor()) {
				throw new IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			// An index of -1 marks a value descriptor with no declared constant, and it maps to
			// UNRECOGNIZED instead of going out of bounds.
			if (desc.getIndex() == -1) {
				return UNRECOGNIZED;
			}
			return VALUES[desc.getIndex()];
		}

		/**
		 * The wire number of the constant; UNRECOGNIZED holds -1.
		 */
		private final int value;

		ReadWriteState(int value) {
			this.value = value;
		}

		// @@protoc_insertion_point(enum_scope:com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState)
	}

	/**
	 * Read-only view of a master key, implemented by both MasterKey and MasterKey.Builder, so that
	 * getMasterKeyOrBuilder can hand out either one without copying.
	 */
	public interface MasterKeyOrBuilder extends
			// @@protoc_insertion_point(interface_extends:com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey)
			MessageOrBuilder {

		/**
		 * <pre>
		 * The key that can be used to extract encryption keys
		 * </pre>
		 *
		 * <code>bytes key = 1;</code>
		 */
		ByteString getKey();

		/**
		 * <pre>
		 * Encryption algorithm used for the master key
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
		 */
		int getAlgorithmValue();

		/**
		 * Typed form of getAlgorithmValue; in the implementations here, numbers with no Algorithm
		 * constant come back as UNRECOGNIZED.
		 */
		Algorithm getAlgorithm();

		/**
		 * <pre>
		 * The purpose of this key
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
		 */
		int getPurposeValue();

		/**
		 * Typed form of getPurposeValue; numbers with no Purpose constant come back as
		 * UNRECOGNIZED in the implementations here.
		 */
		Purpose getPurpose();
	}
	/**
	 * <pre>
	 * Information about a master key.
	 * </pre>
	 *
	 * Protobuf type {@code com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey}
	 */
	public static final class MasterKey extends
			GeneratedMessageV3 implements
			// @@protoc_insertion_point(message_implements:com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey)
			MasterKeyOrBuilder {

		private static final long serialVersionUID = 0L;
		// Use MasterKey.newBuilder() to construct.
		private MasterKey(GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}
		/**
		 * Empty key and enum numbers 0 are the defaults. DEFAULT_INSTANCE, newInstance and the
		 * parsing constructor start from them.
		 */
		private MasterKey() {
			key_ = ByteString.EMPTY;
			algorithm_ = 0;
			purpose_ = 0;
		}

		@Override
		@SuppressWarnings({"unused"})
		protected Object newInstance(
				UnusedPrivateParameter unused) {
			// Blank instance for the runtime's reflective creation path.
			return new MasterKey();
		}

		@Override
		public final UnknownFieldSet
		getUnknownFields() {
			return this.unknownFields;
		}
		/**
		 * Same decoding scheme as the outer message. Tag 10 is field 1 (bytes), and tags 16 and 24
		 * are fields 2 and 3 as varints. Anything else goes to unknownFields.
		 */
		private MasterKey(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this();
			// Rejects a null registry before reading anything, matching the outer parsing
			// constructor.
			if (extensionRegistry == null) {
				throw new NullPointerException();
			}
			UnknownFieldSet.Builder unknownFields =
					UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0:
							done = true;
							break;
						case 10: {

							// A repeated key field overwrites the earlier value rather than
							// joining the bytes.
							key_ = input.readBytes();
							break;
						}
						case 16: {
							int rawValue = input.readEnum();

							// The raw number is stored without checking it against Algorithm, so
							// values this code does not know are kept and written back out.
							algorithm_ = rawValue;
							break;
						}
						case 24: {
							int rawValue = input.readEnum();

							purpose_ = rawValue;
							break;
						}
						default: {
							if (!parseUnknownField(
									input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// The partly parsed MasterKey travels with the exception, so a builder merging
				// from a stream can keep what was read.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
			} finally {
				// The finally block runs whether or not parsing failed, so unknown fields are
				// never lost from a partial result.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}
		public static final Descriptors.Descriptor
		getDescriptor() {
			// MasterKey's descriptor is held in the outer class tables next to the one for
			// KMSBackendInfo.
			return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_descriptor;
		}

		@Override
		protected FieldAccessorTable
		internalGetFieldAccessorTable() {
			// Supplies reflective field access for MasterKey and its Builder; it is set up on
			// first use.
			return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							MasterKey.class, Builder.class);
		}

		public static final int KEY_FIELD_NUMBER = 1;
		/**
		 * Never null: the constructors start it at ByteString.EMPTY, setKey refuses null and
		 * parsing always yields a ByteString.
		 */
		private ByteString key_;
		/**
		 * <pre>
		 * The key that can be used to extract encryption keys
		 * </pre>
		 *
		 * <code>bytes key = 1;</code>
		 */
		@Override
		public ByteString getKey() {
			return key_;
		}

		public static final int ALGORITHM_FIELD_NUMBER = 2;
		private int algorithm_;
		/**
		 * <pre>
		 * Encryption algorithm used for the master key
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
		 */
		@Override
		public int getAlgorithmValue() {
			return algorithm_;
		}
		/**
		 * <pre>
		 * Encryption algorithm used for the master key
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
		 */
		@Override
		public Algorithm getAlgorithm() {
			@SuppressWarnings("deprecation")
			Algorithm result = Algorithm.valueOf(algorithm_);
			return result == null ? Algorithm.UNRECOGNIZED : result;
		}

		public static final int PURPOSE_FIELD_NUMBER = 3;
		private int purpose_;
		/**
		 * <pre>
		 * The purpose of this key
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
		 */
		@Override
		public int getPurposeValue() {
			return purpose_;
		}
		/**
		 * <pre>
		 * The purpose of this key
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
		 */
		@Override
		public Purpose getPurpose() {
			@SuppressWarnings("deprecation")
			Purpose result = Purpose.valueOf(purpose_);
			return result == null ? Purpose.UNRECOGNIZED : result;
		}

		/**
		 * Cache for isInitialized: -1 means not yet checked, 1 means true and 0 means false.
		 * MasterKey has no required fields, so the first call stores 1.
		 */
		private byte memoizedIsInitialized = -1;
		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			// Cached answers return at once; only -1 falls through to the check below.
			if (isInitialized == 1) return true;
			if (isInitialized == 0) return false;

			memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output)
				throws IOException {
			// Fields go out in ascending field number. A field equal to its default is left out,
			// so a default MasterKey writes nothing apart from any unknown fields it carries.
			if (!key_.isEmpty()) {
				output.writeBytes(1, key_);
			}
			// The algorithm is written only when it differs from the number of the constant
			// compared here. A value equal to it is left off the wire entirely.
			if (algorithm_ != Algorithm.AES_GCM_256.getNumber()) {
				output.writeEnum(2, algorithm_);
			}
			if (purpose_ != Purpose.EXTRACT_ENCRYPTION.getNumber()) {
				output.writeEnum(3, purpose_);
			}
			// Unknown fields go last, so data from newer schemas passes through this message
			// unchanged.
			unknownFields.writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			// memoizedSize of -1 means not yet computed. The cache stays valid because a built
			// MasterKey's fields do not change afterwards.
			int size = memoizedSize;
			if (size != -1) return size;

			size = 0;
			// Must use the same skip conditions as writeTo, or the size given to framing code
			// would not match the bytes written. For example, a 16-byte key with both enums at
			// default gives 1 tag byte, 1 length byte and 16 data bytes, 18 in all.
			if (!key_.isEmpty()) {
				size += CodedOutputStream
						.computeBytesSize(1, key_);
			}
			if (algorithm_ != Algorithm.AES_GCM_256.getNumber()) {
				size += CodedOutputStream
						.computeEnumSize(2, algorithm_);
			}
			if (purpose_ != Purpose.EXTRACT_ENCRYPTION.getNumber()) {
				size += CodedOutputStream
						.computeEnumSize(3, purpose_);
			}
			size += unknownFields.getSerializedSize();
			memoizedSize = size;
			return size;
		}

		/**
		 * Compares key bytes, raw enum numbers and unknown fields. Two different unknown numbers
		 * are therefore unequal even though both read back as UNRECOGNIZED.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof MasterKey)) {
				// Objects of any other type are handed to the superclass comparison.
				return super.equals(obj);
			}
			MasterKey other = (MasterKey) obj;

			if (!getKey()
					.equals(other.getKey())) return false;
			if (algorithm_ != other.algorithm_) return false;
			if (purpose_ != other.purpose_) return false;
			if (!unknownFields.equals(other.unknownFields)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			// A stored 0 counts as not yet computed, so a message whose hash really comes out as 0
			// recomputes it on every call.
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			// Each field number and its value are mixed in with fixed multipliers, and the raw
			// enum numbers are used directly. The set of inputs matches what equals compares, so
			// equal messages get equal hashes.
			int hash = 41;
			hash = (19 * hash) + getDescriptor().hashCode();
			hash = (37 * hash) + KEY_FIELD_NUMBER;
			hash = (53 * hash) + getKey().hashCode();
			hash = (37 * hash) + ALGORITHM_FIELD_NUMBER;
			hash = (53 * hash) + algorithm_;
			hash = (37 * hash) + PURPOSE_FIELD_NUMBER;
			hash = (53 * hash) + purpose_;
			hash = (29 * hash) + unknownFields.hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		/**
		 * The in-memory parse overloads all go through PARSER and report malformed input as
		 * InvalidProtocolBufferException.
		 */
		public static MasterKey parseFrom(
				ByteBuffer data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static MasterKey parseFrom(
				ByteBuffer data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static MasterKey parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static MasterKey parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		public static MasterKey parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		public static MasterKey parseFrom(
				byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		/**
		 * Stream overloads use parseWithIOException, which lets plain I/O errors escape as
		 * IOException instead of wrapping them.
		 */
		public static MasterKey parseFrom(InputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input);
		}
		public static MasterKey parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input, extensionRegistry);
		}
		/**
		 * Reads a varint length prefix first and then only that many bytes, so several MasterKey
		 * messages can follow one another on one stream.
		 */
		public static MasterKey parseDelimitedFrom(InputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseDelimitedWithIOException(PARSER, input);
		}
		public static MasterKey parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
		}
		public static MasterKey parseFrom(
				CodedInputStream input)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input);
		}
		public static MasterKey parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3
					.parseWithIOException(PARSER, input, extensionRegistry);
		}

		@Override
		public Builder newBuilderForType() { return newBuilder(); }
		/**
		 * The default instance's toBuilder returns a fresh Builder with every field at its
		 * default.
		 */
		public static Builder newBuilder() {
			return DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(MasterKey prototype) {
			// Starts from defaults and merges the prototype, so only the prototype's non-default
			// fields end up in the builder.
			return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}
		@Override
		public Builder toBuilder() {
			// Skips the merge for the default instance, since merging it would change nothing.
			return this == DEFAULT_INSTANCE
					? new Builder() : new Builder().mergeFrom(this);
		}

		@Override
		protected Builder newBuilderForType(
				BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}
		/**
		 * <pre>
		 * Information about a master key.
		 * </pre>
		 *
		 * Protobuf type {@code com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey}
		 */
		public static final class Builder extends
				GeneratedMessageV3.Builder<Builder> implements
				// @@protoc_insertion_point(builder_implements:com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey)
				MasterKeyOrBuilder {
			public static final Descriptors.Descriptor
			getDescriptor() {
				// Reads the same descriptor as MasterKey.getDescriptor.
				return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_descriptor;
			}

			@Override
			protected FieldAccessorTable
			internalGetFieldAccessorTable() {
				return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_fieldAccessorTable
						.ensureFieldAccessorsInitialized(
								MasterKey.class, Builder.class);
			}

			// Construct using com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey.newBuilder()
			private Builder() {
				// The method called here has an empty body, since MasterKey holds no message-typed
				// fields.
				maybeForceBuilderInitialization();
			}

			private Builder(
					BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}
			private void maybeForceBuilderInitialization() {
				if (MasterKey.alwaysUseFieldBuilders) {
				}
			}
			@Override
			public Builder clear() {
				super.clear();
				key_ = ByteString.EMPTY;

				algorithm_ = 0;

				purpose_ = 0;

				return this;
			}

			@Override
			public Descriptors.Descriptor
			getDescriptorForType() {
				return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_MasterKey_descriptor;
			}

			@Override
			public MasterKey getDefaultInstanceForType() {
				return MasterKey.getDefaultInstance();
			}

			@Override
			public MasterKey build() {
				MasterKey result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public MasterKey buildPartial() {
				MasterKey result = new MasterKey(this);
				result.key_ = key_;
				result.algorithm_ = algorithm_;
				result.purpose_ = purpose_;
				onBuilt();
				return result;
			}

			@Override
			public Builder clone() {
				return super.clone();
			}
			@Override
			public Builder setField(
					Descriptors.FieldDescriptor field,
					Object value) {
				return super.setField(field, value);
			}
			@Override
			public Builder clearField(
					Descriptors.FieldDescriptor field) {
				return super.clearField(field);
			}
			@Override
			public Builder clearOneof(
					Descriptors.OneofDescriptor oneof) {
				return super.clearOneof(oneof);
			}
			@Override
			public Builder setRepeatedField(
					Descriptors.FieldDescriptor field,
					int index, Object value) {
				return super.setRepeatedField(field, index, value);
			}
			@Override
			public Builder addRepeatedField(
					Descriptors.FieldDescriptor field,
					Object value) {
				return super.addRepeatedField(field, value);
			}
			@Override
			public Builder mergeFrom(Message other) {
				if (other instanceof MasterKey) {
					return mergeFrom((MasterKey)other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			/**
			 * Merges by proto3 rules: each non-default field in other overwrites this builder's
			 * field, and default fields in other leave this builder untouched. For example, if
			 * this holds algorithm 3 and other holds algorithm 0, the result keeps 3. Unknown
			 * fields from both sides are combined.
			 */
			public Builder mergeFrom(MasterKey other) {
				if (other == MasterKey.getDefaultInstance()) return this;
				if (other.getKey() != ByteString.EMPTY) {
					setKey(other.getKey());
				}
				if (other.algorithm_ != 0) {
					setAlgorithmValue(other.getAlgorithmValue());
				}
				if (other.purpose_ != 0) {
					setPurposeValue(other.getPurposeValue());
				}
				this.mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			@Override
			public Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				MasterKey parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (MasterKey) e.getUnfinishedMessage();
					throw e.unwrapIOException();
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private ByteString key_ = ByteString.EMPTY;
			/**
			 * <pre>
			 * The key that can be used to extract encryption keys
			 * </pre>
			 *
			 * <code>bytes key = 1;</code>
			 */
			@Override
			public ByteString getKey() {
				return key_;
			}
			/**
			 * <pre>
			 * The key that can be used to extract encryption keys
			 * </pre>
			 *
			 * <code>bytes key = 1;</code>
			 */
			public Builder setKey(ByteString value) {
				// Null is refused so that key_ always stays a real ByteString, as writeTo and
				// getSerializedSize need.
				if (value == null) {
					throw new NullPointerException();
				}

				key_ = value;
				onChanged();
				return this;
			}
			/**
			 * <pre>
			 * The key that can be used to extract encryption keys
			 * </pre>
			 *
			 * <code>bytes key = 1;</code>
			 */
			public Builder clearKey() {

				// Takes the empty key from the default instance.
				key_ = getDefaultInstance().getKey();
				onChanged();
				return this;
			}

			private int algorithm_ = 0;
			/**
			 * <pre>
			 * Encryption algorithm used for the master key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
			 */
			@Override
			public int getAlgorithmValue() {
				return algorithm_;
			}
			/**
			 * <pre>
			 * Encryption algorithm used for the master key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
			 */
			public Builder setAlgorithmValue(int value) {
				// Any int is accepted with no check against Algorithm; a number without a constant
				// reads back as UNRECOGNIZED from getAlgorithm.
				algorithm_ = value;
				onChanged();
				return this;
			}
			/**
			 * <pre>
			 * Encryption algorithm used for the master key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
			 */
			@Override
			public Algorithm getAlgorithm() {
				@SuppressWarnings("deprecation")
				Algorithm result = Algorithm.valueOf(algorithm_);
				return result == null ? Algorithm.UNRECOGNIZED : result;
			}
			/**
			 * <pre>
			 * Encryption algorithm used for the master key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
			 */
			public Builder setAlgorithm(Algorithm value) {
				// Null is refused; the constant's number is what gets stored.
				if (value == null) {
					throw new NullPointerException();
				}

				algorithm_ = value.getNumber();
				onChanged();
				return this;
			}
			/**
			 * <pre>
			 * Encryption algorithm used for the master key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Algorithm algorithm = 2;</code>
			 */
			public Builder clearAlgorithm() {

				// Sets the stored number back to 0, the same value the default instance holds.
				algorithm_ = 0;
				onChanged();
				return this;
			}

			private int purpose_ = 0;
			/**
			 * <pre>
			 * The purpose of this key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
			 */
			@Override
			public int getPurposeValue() {
				return purpose_;
			}
			/**
			 * <pre>
			 * The purpose of this key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
			 */
			public Builder setPurposeValue(int value) {
				// Stores any int without checking it; getPurpose reports numbers it does not know
				// as UNRECOGNIZED.
				purpose_ = value;
				onChanged();
				return this;
			}
			/**
			 * <pre>
			 * The purpose of this key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
			 */
			@Override
			public Purpose getPurpose() {
				@SuppressWarnings("deprecation")
				Purpose result = Purpose.valueOf(purpose_);
				return result == null ? Purpose.UNRECOGNIZED : result;
			}
			/**
			 * <pre>
			 * The purpose of this key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
			 */
			public Builder setPurpose(Purpose value) {
				// Null is refused before the number is taken from the constant.
				if (value == null) {
					throw new NullPointerException();
				}

				purpose_ = value.getNumber();
				onChanged();
				return this;
			}
			/**
			 * <pre>
			 * The purpose of this key
			 * </pre>
			 *
			 * <code>.com.vallalor.keymanagement.proto.Purpose purpose = 3;</code>
			 */
			public Builder clearPurpose() {

				// Sets purpose back to 0, matching a fresh builder.
				purpose_ = 0;
				onChanged();
				return this;
			}
			@Override
			public final Builder setUnknownFields(
					final UnknownFieldSet unknownFields) {
				return super.setUnknownFields(unknownFields);
			}

			@Override
			public final Builder mergeUnknownFields(
					final UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}


			// @@protoc_insertion_point(builder_scope:com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey)
		}

		// @@protoc_insertion_point(class_scope:com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey)
		private static final MasterKey DEFAULT_INSTANCE;
		static {
			// The one shared empty MasterKey. Getters for an unset master key and newBuilder both
			// rely on it.
			DEFAULT_INSTANCE = new MasterKey();
		}

		public static MasterKey getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static final Parser<MasterKey>
		PARSER = new AbstractParser<MasterKey>() {
			@Override
			public MasterKey parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new MasterKey(input, extensionRegistry);
			}
		};

		public static Parser<MasterKey> parser() {
			// The same static PARSER is returned here and by getParserForType.
			return PARSER;
		}

		@Override
		public Parser<MasterKey> getParserForType() {
			return PARSER;
		}

		@Override
		public MasterKey getDefaultInstanceForType() {
			return DEFAULT_INSTANCE;
		}

	}

	/**
	 * <pre>
	 * The data within the backend.
	 * </pre>
	 *
	 * Protobuf oneof {@code com.vallalor.keymanagement.proto.KMSBackendInfo.kms_data}
	 */
	public enum KmsDataCase
			implements Internal.EnumLite,
			AbstractMessageLite.InternalOneOfEnum {
		/**
		 * The number of each constant is the field number of the oneof member it stands for;
		 * KMSDATA_NOT_SET uses 0 to mean no member is set.
		 */
		MASTER_KEY(8),
		KMSDATA_NOT_SET(0);
		private final int value;
		private KmsDataCase(int value) {
			this.value = value;
		}
		/**
		 * @deprecated Use {@link #forNumber(int)} instead.
		 */
		@Deprecated
		public static KmsDataCase valueOf(int value) {
			return forNumber(value);
		}

		/**
		 * Returns null for any number other than 8 or 0.
		 */
		public static KmsDataCase forNumber(int value) {
			switch (value) {
				case 8: return MASTER_KEY;
				case 0: return KMSDATA_NOT_SET;
				default: return null;
			}
		}
		public int getNumber() {
			return this.value;
		}
	};

	@Override
	public KmsDataCase
	getKmsDataCase() {
		// Turns the stored case number into its constant; with this message's own setters the
		// stored value is only ever 8 or 0.
		return KmsDataCase.forNumber(
				kmsDataCase_);
	}

	/**
	 * kmsDataCase_ and kmsData_ together hold the oneof: when the case is 8, kmsData_ is a
	 * MasterKey; when it is 0, kmsData_ is not read.
	 */
	private int kmsDataCase_ = 0;
	private Object kmsData_;
	public static final int ID_FIELD_NUMBER = 1;
	/**
	 * Holds either a String or a ByteString. Each getter converts on demand and caches the result
	 * here, and volatile makes a cached value written by one thread visible to the others.
	 */
	private volatile Object id_;
	/**
	 * <pre>
	 * id is a human-readable identifier for the backend.
	 * </pre>
	 *
	 * <code>string id = 1;</code>
	 */
	@Override
	public String getId() {
		// When the field holds bytes, they are decoded as UTF-8 once and the String replaces them,
		// so later calls return it directly.
		Object ref = id_;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			ByteString bs =
					(ByteString) ref;
			String s = bs.toStringUtf8();
			id_ = s;
			return s;
		}
	}
	/**
	 * <pre>
	 * id is a human-readable identifier for the backend.
	 * </pre>
	 *
	 * <code>string id = 1;</code>
	 */
	@Override
	public ByteString
	getIdBytes() {
		// Encodes the String as UTF-8 and caches the bytes. writeTo and getSerializedSize both
		// call this, so the encoding is done only once.
		Object ref = id_;
		if (ref instanceof String) {
			ByteString b =
					ByteString.copyFromUtf8(
							(String) ref);
			id_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	public static final int BACKEND_FIELD_NUMBER = 2;
	/**
	 * Raw wire number of the backend kind; it may hold numbers that KMSBackend does not define.
	 */
	private int backend_;
	/**
	 * <pre>
	 * Which KMS backend are we running on?
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
	 */
	@Override
	public int getBackendValue() {
		return backend_;
	}
	/**
	 * <pre>
	 * Which KMS backend are we running on?
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
	 */
	@Override
	public KMSBackend getBackend() {
		@SuppressWarnings("deprecation")
		KMSBackend result = KMSBackend.valueOf(backend_);
		return result == null ? KMSBackend.UNRECOGNIZED : result;
	}

	public static final int READ_WRITE_STATE_FIELD_NUMBER = 3;
	/**
	 * Raw number of the read/write state: 0 for READ_WRITE, 1 for READ_ONLY, or any other number
	 * read off the wire.
	 */
	private int readWriteState_;
	/**
	 * <pre>
	 * Determine if the backend can be written to or not.
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
	 */
	@Override
	public int getReadWriteStateValue() {
		return readWriteState_;
	}
	/**
	 * <pre>
	 * Determine if the backend can be written to or not.
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
	 */
	@Override
	public ReadWriteState getReadWriteState() {
		@SuppressWarnings("deprecation")
		ReadWriteState result = ReadWriteState.valueOf(readWriteState_);
		return result == null ? ReadWriteState.UNRECOGNIZED : result;
	}

	public static final int INITIALIZATION_TIME_FIELD_NUMBER = 4;
	/**
	 * A plain int64; no unit or range is checked anywhere in this class. The same holds for the
	 * three timestamps below.
	 */
	private long initializationTime_;
	/**
	 * <pre>
	 * The initialization time of the backend.
	 * </pre>
	 *
	 * <code>int64 initialization_time = 4;</code>
	 */
	@Override
	public long getInitializationTime() {
		return initializationTime_;
	}

	public static final int EXPIRATION_TIME_FIELD_NUMBER = 5;
	private long expirationTime_;
	/**
	 * <pre>
	 * The expiration time of the backend.
	 * </pre>
	 *
	 * <code>int64 expiration_time = 5;</code>
	 */
	@Override
	public long getExpirationTime() {
		return expirationTime_;
	}

	public static final int TRANSITION_TO_WRITE_FIELD_NUMBER = 6;
	private long transitionToWrite_;
	/**
	 * <pre>
	 * The time when the backend transitioned to READ_WRITE.
	 * </pre>
	 *
	 * <code>int64 transition_to_write = 6;</code>
	 */
	@Override
	public long getTransitionToWrite() {
		return transitionToWrite_;
	}

	public static final int TRANSITION_TO_READ_ONLY_FIELD_NUMBER = 7;
	private long transitionToReadOnly_;
	/**
	 * <pre>
	 * The time when the backend transitioned to READ_ONLY.
	 * </pre>
	 *
	 * <code>int64 transition_to_read_only = 7;</code>
	 */
	@Override
	public long getTransitionToReadOnly() {
		return transitionToReadOnly_;
	}

	public static final int MASTER_KEY_FIELD_NUMBER = 8;
	/**
	 * <pre>
	 * The master key.
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
	 */
	@Override
	public boolean hasMasterKey() {
		// True only while the oneof case is 8; a master key that is set but empty still counts as
		// present.
		return kmsDataCase_ == 8;
	}
	/**
	 * <pre>
	 * The master key.
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
	 */
	@Override
	public MasterKey getMasterKey() {
		// Returns the shared default MasterKey instead of null when the field is absent, so
		// callers can chain getters without a null check.
		if (kmsDataCase_ == 8) {
			return (MasterKey) kmsData_;
		}
		return MasterKey.getDefaultInstance();
	}
	/**
	 * <pre>
	 * The master key.
	 * </pre>
	 *
	 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
	 */
	@Override
	public MasterKeyOrBuilder getMasterKeyOrBuilder() {
		// When set, the stored MasterKey is returned as its own read-only view.
		if (kmsDataCase_ == 8) {
			return (MasterKey) kmsData_;
		}
		return MasterKey.getDefaultInstance();
	}

	/**
	 * Cache for isInitialized: -1 means not yet checked. With no required fields, the answer is
	 * always true and is stored as 1 on the first call.
	 */
	private byte memoizedIsInitialized = -1;
	@Override
	public final boolean isInitialized() {
		byte isInitialized = memoizedIsInitialized;
		if (isInitialized == 1) return true;
		if (isInitialized == 0) return false;

		memoizedIsInitialized = 1;
		return true;
	}

	@Override
	public void writeTo(CodedOutputStream output)
			throws IOException {
		// Fields go out in ascending field number order. The id is skipped when its UTF-8 bytes
		// are empty, and writeString accepts id_ in either its String or ByteString form.
		if (!getIdBytes().isEmpty()) {
			GeneratedMessageV3.writeString(output, 1, id_);
		}
		// Backend is written only when it differs from the number of the constant compared here.
		if (backend_ != KMSBackend.TABLEAU.getNumber()) {
			output.writeEnum(2, backend_);
		}
		// READ_WRITE is number 0 and is left out; READ_ONLY is written as field 3 with value 1,
		// which takes two bytes (tag 24, then 1).
		if (readWriteState_ != ReadWriteState.READ_WRITE.getNumber()) {
			output.writeEnum(3, readWriteState_);
		}
		// A timestamp of 0 is not written, so on the wire an explicit 0 cannot be told apart from
		// an unset field. The same applies to fields 5 to 7.
		if (initializationTime_ != 0L) {
			output.writeInt64(4, initializationTime_);
		}
		if (expirationTime_ != 0L) {
			output.writeInt64(5, expirationTime_);
		}
		if (transitionToWrite_ != 0L) {
			output.writeInt64(6, transitionToWrite_);
		}
		if (transitionToReadOnly_ != 0L) {
			output.writeInt64(7, transitionToReadOnly_);
		}
		// Written whenever the case is 8, even for an empty MasterKey. That writes tag 66 with
		// length 0, two bytes that keep the oneof choice after a round trip.
		if (kmsDataCase_ == 8) {
			output.writeMessage(8, (MasterKey) kmsData_);
		}
		unknownFields.writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		// memoizedSize of -1 means not computed. Each branch below mirrors a branch in writeTo,
		// and the two must change together.
		int size = memoizedSize;
		if (size != -1) return size;

		size = 0;
		// Example: id "ab" with state READ_ONLY gives 1 tag byte, 1 length byte and 2 text bytes
		// for field 1 plus 2 bytes for field 3, 6 bytes in all.
		if (!getIdBytes().isEmpty()) {
			size += GeneratedMessageV3.computeStringSize(1, id_);
		}
		if (backend_ != KMSBackend.TABLEAU.getNumber()) {
			size += CodedOutputStream
					.computeEnumSize(2, backend_);
		}
		if (readWriteState_ != ReadWriteState.READ_WRITE.getNumber()) {
			size += CodedOutputStream
					.computeEnumSize(3, readWriteState_);
		}
		if (initializationTime_ != 0L) {
			size += CodedOutputStream
					.computeInt64Size(4, initializationTime_);
		}
		if (expirationTime_ != 0L) {
			size += CodedOutputStream
					.computeInt64Size(5, expirationTime_);
		}
		if (transitionToWrite_ != 0L) {
			size += CodedOutputStream
					.computeInt64Size(6, transitionToWrite_);
		}
		if (transitionToReadOnly_ != 0L) {
			size += CodedOutputStream
					.computeInt64Size(7, transitionToReadOnly_);
		}
		// The nested size includes its tag and length prefix; for an empty MasterKey that is 2
		// bytes.
		if (kmsDataCase_ == 8) {
			size += CodedOutputStream
					.computeMessageSize(8, (MasterKey) kmsData_);
		}
		size += unknownFields.getSerializedSize();
		memoizedSize = size;
		return size;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof KMSBackendInfo)) {
			return super.equals(obj);
		}
		KMSBackendInfo other = (KMSBackendInfo) obj;

		if (!getId()
				.equals(other.getId())) return false;
		if (backend_ != other.backend_) return false;
		if (readWriteState_ != other.readWriteState_) return false;
		if (getInitializationTime()
				!= other.getInitializationTime()) return false;
		if (getExpirationTime()
				!= other.getExpirationTime()) return false;
		if (getTransitionToWrite()
				!= other.getTransitionToWrite()) return false;
		if (getTransitionToReadOnly()
				!= other.getTransitionToReadOnly()) return false;
		// The case check comes first, so a message with no master key is never equal to one
		// holding an empty master key.
		if (!getKmsDataCase().equals(other.getKmsDataCase())) return false;
		switch (kmsDataCase_) {
			case 8:
				if (!getMasterKey()
						.equals(other.getMasterKey())) return false;
				break;
			case 0:
			default:
		}
		if (!unknownFields.equals(other.unknownFields)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A stored 0 counts as not yet computed, so a hash that really is 0 is recomputed on each
		// call.
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		// Mixes the descriptor, each field number and each value with fixed multipliers; int64
		// values go through Internal.hashLong. The master key is included only when the case is 8,
		// which matches equals.
		int hash = 41;
		hash = (19 * hash) + getDescriptor().hashCode();
		hash = (37 * hash) + ID_FIELD_NUMBER;
		hash = (53 * hash) + getId().hashCode();
		hash = (37 * hash) + BACKEND_FIELD_NUMBER;
		hash = (53 * hash) + backend_;
		hash = (37 * hash) + READ_WRITE_STATE_FIELD_NUMBER;
		hash = (53 * hash) + readWriteState_;
		hash = (37 * hash) + INITIALIZATION_TIME_FIELD_NUMBER;
		hash = (53 * hash) + Internal.hashLong(
				getInitializationTime());
		hash = (37 * hash) + EXPIRATION_TIME_FIELD_NUMBER;
		hash = (53 * hash) + Internal.hashLong(
				getExpirationTime());
		hash = (37 * hash) + TRANSITION_TO_WRITE_FIELD_NUMBER;
		hash = (53 * hash) + Internal.hashLong(
				getTransitionToWrite());
		hash = (37 * hash) + TRANSITION_TO_READ_ONLY_FIELD_NUMBER;
		hash = (53 * hash) + Internal.hashLong(
				getTransitionToReadOnly());
		switch (kmsDataCase_) {
			case 8:
				hash = (37 * hash) + MASTER_KEY_FIELD_NUMBER;
				hash = (53 * hash) + getMasterKey().hashCode();
				break;
			case 0:
			default:
		}
		hash = (29 * hash) + unknownFields.hashCode();
		memoizedHashCode = hash;
		return hash;
	}

	/**
	 * In-memory parse overloads go through PARSER and report bad input as
	 * InvalidProtocolBufferException.
	 */
	public static KMSBackendInfo parseFrom(
			ByteBuffer data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static KMSBackendInfo parseFrom(
			ByteBuffer data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static KMSBackendInfo parseFrom(
			ByteString data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static KMSBackendInfo parseFrom(
			ByteString data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static KMSBackendInfo parseFrom(byte[] data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static KMSBackendInfo parseFrom(
			byte[] data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	/**
	 * Stream overloads use parseWithIOException, so I/O failures reach the caller as plain
	 * IOException.
	 */
	public static KMSBackendInfo parseFrom(InputStream input)
			throws IOException {
		return GeneratedMessageV3
				.parseWithIOException(PARSER, input);
	}
	public static KMSBackendInfo parseFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessageV3
				.parseWithIOException(PARSER, input, extensionRegistry);
	}
	/**
	 * Reads a varint length prefix first, so several messages can be read in turn from one stream.
	 */
	public static KMSBackendInfo parseDelimitedFrom(InputStream input)
			throws IOException {
		return GeneratedMessageV3
				.parseDelimitedWithIOException(PARSER, input);
	}
	public static KMSBackendInfo parseDelimitedFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessageV3
				.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
	}
	public static KMSBackendInfo parseFrom(
			CodedInputStream input)
			throws IOException {
		return GeneratedMessageV3
				.parseWithIOException(PARSER, input);
	}
	public static KMSBackendInfo parseFrom(
			CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessageV3
				.parseWithIOException(PARSER, input, extensionRegistry);
	}

	@Override
	public Builder newBuilderForType() { return newBuilder(); }
	public static Builder newBuilder() {
		// A fresh Builder with every field at its default, since toBuilder does not merge the
		// default instance.
		return DEFAULT_INSTANCE.toBuilder();
	}
	public static Builder newBuilder(KMSBackendInfo prototype) {
		// Copies only the prototype's non-default fields, following mergeFrom's rules.
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}
	@Override
	public Builder toBuilder() {
		// The default instance gets a bare Builder; any other instance is copied in through
		// mergeFrom.
		return this == DEFAULT_INSTANCE
				? new Builder() : new Builder().mergeFrom(this);
	}

	@Override
	protected Builder newBuilderForType(
			BuilderParent parent) {
		Builder builder = new Builder(parent);
		return builder;
	}
	/**
	 * <pre>
	 * Describes the state of a backend in the Key Management Store.
	 * </pre>
	 *
	 * Protobuf type {@code com.vallalor.keymanagement.proto.KMSBackendInfo}
	 */
	public static final class Builder extends
			GeneratedMessageV3.Builder<Builder> implements
			// @@protoc_insertion_point(builder_implements:com.vallalor.keymanagement.proto.KMSBackendInfo)
			KMSBackendInfoOrBuilder {
		public static final Descriptors.Descriptor
		getDescriptor() {
			// Same descriptor as KMSBackendInfo.getDescriptor.
			return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor;
		}

		@Override
		protected FieldAccessorTable
		internalGetFieldAccessorTable() {
			return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							KMSBackendInfo.class, Builder.class);
		}

		// Construct using com.vallalor.keymanagement.proto.KMSBackendInfo.newBuilder()
		private Builder() {
			// The method called here has an empty body and does not set up the master key builder.
			maybeForceBuilderInitialization();
		}

		private Builder(
				BuilderParent parent) {
			super(parent);
			maybeForceBuilderInitialization();
		}
		private void maybeForceBuilderInitialization() {
			// The body is empty, so the flag has no effect here; the nested master key builder is
			// created only in getMasterKeyFieldBuilder.
			if (KMSBackendInfo.alwaysUseFieldBuilders) {
			}
		}
		@Override
		public Builder clear() {
			// Resets every field and the oneof. masterKeyBuilder_ is left in place, but with the
			// case at 0 the getters go back to returning the default master key.
			super.clear();
			id_ = "";

			backend_ = 0;

			readWriteState_ = 0;

			initializationTime_ = 0L;

			expirationTime_ = 0L;

			transitionToWrite_ = 0L;

			transitionToReadOnly_ = 0L;

			kmsDataCase_ = 0;
			kmsData_ = null;
			return this;
		}

		@Override
		public Descriptors.Descriptor
		getDescriptorForType() {
			return KeyManagementStoreOuterClass.internal_static_com_vallalor_keymanagement_proto_KMSBackendInfo_descriptor;
		}

		@Override
		public KMSBackendInfo getDefaultInstanceForType() {
			return KMSBackendInfo.getDefaultInstance();
		}

		@Override
		public KMSBackendInfo build() {
			KMSBackendInfo result = buildPartial();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		@Override
		public KMSBackendInfo buildPartial() {
			KMSBackendInfo result = new KMSBackendInfo(this);
			result.id_ = id_;
			result.backend_ = backend_;
			result.readWriteState_ = readWriteState_;
			result.initializationTime_ = initializationTime_;
			result.expirationTime_ = expirationTime_;
			result.transitionToWrite_ = transitionToWrite_;
			result.transitionToReadOnly_ = transitionToReadOnly_;
			if (kmsDataCase_ == 8) {
				if (masterKeyBuilder_ == null) {
					result.kmsData_ = kmsData_;
				} else {
					result.kmsData_ = masterKeyBuilder_.build();
				}
			}
			result.kmsDataCase_ = kmsDataCase_;
			// Marks the builder as built, so later edits again notify any parent.
			onBuilt();
			return result;
		}

		@Override
		public Builder clone() {
			return super.clone();
		}
		@Override
		public Builder setField(
				Descriptors.FieldDescriptor field,
				Object value) {
			return super.setField(field, value);
		}
		@Override
		public Builder clearField(
				Descriptors.FieldDescriptor field) {
			return super.clearField(field);
		}
		@Override
		public Builder clearOneof(
				Descriptors.OneofDescriptor oneof) {
			return super.clearOneof(oneof);
		}
		@Override
		public Builder setRepeatedField(
				Descriptors.FieldDescriptor field,
				int index, Object value) {
			return super.setRepeatedField(field, index, value);
		}
		@Override
		public Builder addRepeatedField(
				Descriptors.FieldDescriptor field,
				Object value) {
			return super.addRepeatedField(field, value);
		}
		@Override
		public Builder mergeFrom(Message other) {
			if (other instanceof KMSBackendInfo) {
				return mergeFrom((KMSBackendInfo)other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		/**
		 * Scalar fields in other that hold non-default values overwrite this builder's values;
		 * empty id, zero enums and zero timestamps in other are skipped. id_ is copied in its
		 * current form, which avoids a decode.
		 */
		public Builder mergeFrom(KMSBackendInfo other) {
			if (other == KMSBackendInfo.getDefaultInstance()) return this;
			if (!other.getId().isEmpty()) {
				id_ = other.id_;
				onChanged();
			}
			if (other.backend_ != 0) {
				setBackendValue(other.getBackendValue());
			}
			if (other.readWriteState_ != 0) {
				setReadWriteStateValue(other.getReadWriteStateValue());
			}
			if (other.getInitializationTime() != 0L) {
				setInitializationTime(other.getInitializationTime());
			}
			if (other.getExpirationTime() != 0L) {
				setExpirationTime(other.getExpirationTime());
			}
			if (other.getTransitionToWrite() != 0L) {
				setTransitionToWrite(other.getTransitionToWrite());
			}
			if (other.getTransitionToReadOnly() != 0L) {
				setTransitionToReadOnly(other.getTransitionToReadOnly());
			}
			// A set master key is merged field by field through mergeMasterKey, not swapped in
			// whole. An unset oneof in other leaves this builder's oneof as it is.
			switch (other.getKmsDataCase()) {
				case MASTER_KEY: {
					mergeMasterKey(other.getMasterKey());
					break;
				}
				case KMSDATA_NOT_SET: {
					break;
				}
			}
			this.mergeUnknownFields(other.unknownFields);
			onChanged();
			return this;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public Builder mergeFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			KMSBackendInfo parsedMessage = null;
			try {
				parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				parsedMessage = (KMSBackendInfo) e.getUnfinishedMessage();
				throw e.unwrapIOException();
			} finally {
				if (parsedMessage != null) {
					mergeFrom(parsedMessage);
				}
			}
			return this;
		}
		/**
		 * Builder-side oneof state. Once masterKeyBuilder_ exists, kmsData_ is null and the nested
		 * builder holds the master key value.
		 */
		private int kmsDataCase_ = 0;
		private Object kmsData_;
		public KmsDataCase
		getKmsDataCase() {
			return KmsDataCase.forNumber(
					kmsDataCase_);
		}

		/**
		 * Sets the case back to 0, after which the master key getters return the default instance.
		 */
		public Builder clearKmsData() {
			kmsDataCase_ = 0;
			kmsData_ = null;
			onChanged();
			return this;
		}


		/**
		 * Holds either a String or a ByteString, converted on demand by the two getters below.
		 */
		private Object id_ = "";
		/**
		 * <pre>
		 * id is a human-readable identifier for the backend.
		 * </pre>
		 *
		 * <code>string id = 1;</code>
		 */
		@Override
		public String getId() {
			Object ref = id_;
			// Bytes are decoded once and the String is cached in their place.
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				id_ = s;
				return s;
			} else {
				return (String) ref;
			}
		}
		/**
		 * <pre>
		 * id is a human-readable identifier for the backend.
		 * </pre>
		 *
		 * <code>string id = 1;</code>
		 */
		@Override
		public ByteString
		getIdBytes() {
			Object ref = id_;
			// Encodes once and keeps the bytes for later calls.
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8(
								(String) ref);
				id_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}
		/**
		 * <pre>
		 * id is a human-readable identifier for the backend.
		 * </pre>
		 *
		 * <code>string id = 1;</code>
		 */
		public Builder setId(
				String value) {
			// Null is refused; any non-null String is accepted as is.
			if (value == null) {
				throw new NullPointerException();
			}

			id_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * id is a human-readable identifier for the backend.
		 * </pre>
		 *
		 * <code>string id = 1;</code>
		 */
		public Builder clearId() {

			// Takes the empty id from the default instance.
			id_ = getDefaultInstance().getId();
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * id is a human-readable identifier for the backend.
		 * </pre>
		 *
		 * <code>string id = 1;</code>
		 */
		public Builder setIdBytes(
				ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Throws IllegalArgumentException for bytes that are not valid UTF-8, which keeps the
			// field decodable as the string that the parser requires.
			checkByteStringIsUtf8(value);

			id_ = value;
			onChanged();
			return this;
		}

		private int backend_ = 0;
		/**
		 * <pre>
		 * Which KMS backend are we running on?
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
		 */
		@Override
		public int getBackendValue() {
			return backend_;
		}
		/**
		 * <pre>
		 * Which KMS backend are we running on?
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
		 */
		public Builder setBackendValue(int value) {
			// No range check is made: any int is stored and written out, and numbers KMSBackend
			// lacks read back as UNRECOGNIZED.
			backend_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * Which KMS backend are we running on?
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
		 */
		@Override
		public KMSBackend getBackend() {
			@SuppressWarnings("deprecation")
			KMSBackend result = KMSBackend.valueOf(backend_);
			return result == null ? KMSBackend.UNRECOGNIZED : result;
		}
		/**
		 * <pre>
		 * Which KMS backend are we running on?
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
		 */
		public Builder setBackend(KMSBackend value) {
			if (value == null) {
				throw new NullPointerException();
			}

			// The constant's number is what gets stored in the builder.
			backend_ = value.getNumber();
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * Which KMS backend are we running on?
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackend backend = 2;</code>
		 */
		public Builder clearBackend() {

			// Sets backend back to 0, the value a fresh builder holds.
			backend_ = 0;
			onChanged();
			return this;
		}

		private int readWriteState_ = 0;
		/**
		 * <pre>
		 * Determine if the backend can be written to or not.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
		 */
		@Override
		public int getReadWriteStateValue() {
			return readWriteState_;
		}
		/**
		 * <pre>
		 * Determine if the backend can be written to or not.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
		 */
		public Builder setReadWriteStateValue(int value) {
			// Stores any int. Values other than 0 and 1 are kept and later read back as
			// UNRECOGNIZED.
			readWriteState_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * Determine if the backend can be written to or not.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
		 */
		@Override
		public ReadWriteState getReadWriteState() {
			@SuppressWarnings("deprecation")
			ReadWriteState result = ReadWriteState.valueOf(readWriteState_);
			return result == null ? ReadWriteState.UNRECOGNIZED : result;
		}
		/**
		 * <pre>
		 * Determine if the backend can be written to or not.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
		 */
		public Builder setReadWriteState(ReadWriteState value) {
			if (value == null) {
				throw new NullPointerException();
			}

			// Passing UNRECOGNIZED throws IllegalArgumentException here, because its getNumber
			// refuses to give a value.
			readWriteState_ = value.getNumber();
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * Determine if the backend can be written to or not.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.ReadWriteState read_write_state = 3;</code>
		 */
		public Builder clearReadWriteState() {

			// Goes back to 0, which is READ_WRITE.
			readWriteState_ = 0;
			onChanged();
			return this;
		}

		/**
		 * Starts at 0L; setters store any long, including negatives, and a value of 0 is later
		 * left out by writeTo.
		 */
		private long initializationTime_ ;
		/**
		 * <pre>
		 * The initialization time of the backend.
		 * </pre>
		 *
		 * <code>int64 initialization_time = 4;</code>
		 */
		@Override
		public long getInitializationTime() {
			return initializationTime_;
		}
		/**
		 * <pre>
		 * The initialization time of the backend.
		 * </pre>
		 *
		 * <code>int64 initialization_time = 4;</code>
		 */
		public Builder setInitializationTime(long value) {

			initializationTime_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * The initialization time of the backend.
		 * </pre>
		 *
		 * <code>int64 initialization_time = 4;</code>
		 */
		public Builder clearInitializationTime() {

			initializationTime_ = 0L;
			onChanged();
			return this;
		}

		private long expirationTime_ ;
		/**
		 * <pre>
		 * The expiration time of the backend.
		 * </pre>
		 *
		 * <code>int64 expiration_time = 5;</code>
		 */
		@Override
		public long getExpirationTime() {
			return expirationTime_;
		}
		/**
		 * <pre>
		 * The expiration time of the backend.
		 * </pre>
		 *
		 * <code>int64 expiration_time = 5;</code>
		 */
		public Builder setExpirationTime(long value) {

			expirationTime_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * The expiration time of the backend.
		 * </pre>
		 *
		 * <code>int64 expiration_time = 5;</code>
		 */
		public Builder clearExpirationTime() {

			expirationTime_ = 0L;
			onChanged();
			return this;
		}

		private long transitionToWrite_ ;
		/**
		 * <pre>
		 * The time when the backend transitioned to READ_WRITE.
		 * </pre>
		 *
		 * <code>int64 transition_to_write = 6;</code>
		 */
		@Override
		public long getTransitionToWrite() {
			return transitionToWrite_;
		}
		/**
		 * <pre>
		 * The time when the backend transitioned to READ_WRITE.
		 * </pre>
		 *
		 * <code>int64 transition_to_write = 6;</code>
		 */
		public Builder setTransitionToWrite(long value) {

			// Any long is stored; nothing checks the order of this time against the other
			// timestamps.
			transitionToWrite_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * The time when the backend transitioned to READ_WRITE.
		 * </pre>
		 *
		 * <code>int64 transition_to_write = 6;</code>
		 */
		public Builder clearTransitionToWrite() {

			transitionToWrite_ = 0L;
			onChanged();
			return this;
		}

		private long transitionToReadOnly_ ;
		/**
		 * <pre>
		 * The time when the backend transitioned to READ_ONLY.
		 * </pre>
		 *
		 * <code>int64 transition_to_read_only = 7;</code>
		 */
		@Override
		public long getTransitionToReadOnly() {
			return transitionToReadOnly_;
		}
		/**
		 * <pre>
		 * The time when the backend transitioned to READ_ONLY.
		 * </pre>
		 *
		 * <code>int64 transition_to_read_only = 7;</code>
		 */
		public Builder setTransitionToReadOnly(long value) {

			transitionToReadOnly_ = value;
			onChanged();
			return this;
		}
		/**
		 * <pre>
		 * The time when the backend transitioned to READ_ONLY.
		 * </pre>
		 *
		 * <code>int64 transition_to_read_only = 7;</code>
		 */
		public Builder clearTransitionToReadOnly() {

			transitionToReadOnly_ = 0L;
			onChanged();
			return this;
		}

		/**
		 * Created lazily by getMasterKeyFieldBuilder. Once it exists, it owns the master key value
		 * and the oneof branches below go through it instead of kmsData_.
		 */
		private SingleFieldBuilderV3<
						MasterKey, MasterKey.Builder, MasterKeyOrBuilder> masterKeyBuilder_;
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		@Override
		public boolean hasMasterKey() {
			return kmsDataCase_ == 8;
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		@Override
		public MasterKey getMasterKey() {
			// Reads from whichever holder is active, either kmsData_ or the nested builder, and
			// returns the default instance when the case is not 8.
			if (masterKeyBuilder_ == null) {
				if (kmsDataCase_ == 8) {
					return (MasterKey) kmsData_;
				}
				return MasterKey.getDefaultInstance();
			} else {
				if (kmsDataCase_ == 8) {
					return masterKeyBuilder_.getMessage();
				}
				return MasterKey.getDefaultInstance();
			}
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		public Builder setMasterKey(MasterKey value) {
			// Replaces the whole master key and sets the case to 8. Without a nested builder, a
			// null value is refused before it reaches kmsData_.
			if (masterKeyBuilder_ == null) {
				if (value == null) {
					throw new NullPointerException();
				}
				kmsData_ = value;
				onChanged();
			} else {
				masterKeyBuilder_.setMessage(value);
			}
			kmsDataCase_ = 8;
			return this;
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		public Builder setMasterKey(
				MasterKey.Builder builderForValue) {
			// The given builder is built right away, so later edits to it do not reach this
			// message.
			if (masterKeyBuilder_ == null) {
				kmsData_ = builderForValue.build();
				onChanged();
			} else {
				masterKeyBuilder_.setMessage(builderForValue.build());
			}
			kmsDataCase_ = 8;
			return this;
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		public Builder mergeMasterKey(MasterKey value) {
			// If a non-default master key is already set, value is merged into it field by field;
			// otherwise value is used as it is. For example, an existing key with algorithm 2
			// merged with a value that sets only purpose 1 ends up with both.
			if (masterKeyBuilder_ == null) {
				if (kmsDataCase_ == 8 &&
						kmsData_ != MasterKey.getDefaultInstance()) {
					kmsData_ = MasterKey.newBuilder((MasterKey) kmsData_)
							.mergeFrom(value).buildPartial();
				} else {
					kmsData_ = value;
				}
				onChanged();
			} else {
				if (kmsDataCase_ == 8) {
					masterKeyBuilder_.mergeFrom(value);
				} else {
					masterKeyBuilder_.setMessage(value);
				}
			}
			kmsDataCase_ = 8;
			return this;
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		public Builder clearMasterKey() {
			// Does nothing unless the case is 8. With a nested builder, that builder is also
			// cleared, so a later getMasterKeyBuilder call starts from an empty key.
			if (masterKeyBuilder_ == null) {
				if (kmsDataCase_ == 8) {
					kmsDataCase_ = 0;
					kmsData_ = null;
					onChanged();
				}
			} else {
				if (kmsDataCase_ == 8) {
					kmsDataCase_ = 0;
					kmsData_ = null;
				}
				masterKeyBuilder_.clear();
			}
			return this;
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		public MasterKey.Builder getMasterKeyBuilder() {
			// Calling this alone sets the case to 8, so the message reports a master key as
			// present even if nothing is then set on the returned builder.
			return getMasterKeyFieldBuilder().getBuilder();
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		@Override
		public MasterKeyOrBuilder getMasterKeyOrBuilder() {
			// With a nested builder, its live view is returned, so later edits through that
			// builder are visible through the returned object.
			if ((kmsDataCase_ == 8) && (masterKeyBuilder_ != null)) {
				return masterKeyBuilder_.getMessageOrBuilder();
			} else {
				if (kmsDataCase_ == 8) {
					return (MasterKey) kmsData_;
				}
				return MasterKey.getDefaultInstance();
			}
		}
		/**
		 * <pre>
		 * The master key.
		 * </pre>
		 *
		 * <code>.com.vallalor.keymanagement.proto.KMSBackendInfo.MasterKey master_key = 8;</code>
		 */
		private SingleFieldBuilderV3<
						MasterKey, MasterKey.Builder, MasterKeyOrBuilder>
		getMasterKeyFieldBuilder() {
			// On first use, seeds the nested builder with the current master key, or with the
			// default instance if none is set. kmsData_ is then nulled so that only one holder
			// owns the value. The case is always set to 8 and a change is reported.
			if (masterKeyBuilder_ == null) {
				if (!(kmsDataCase_ == 8)) {
					kmsData_ = MasterKey.getDefaultInstance();
				}
				masterKeyBuilder_ = new SingleFieldBuilderV3<
						MasterKey, MasterKey.Builder, MasterKeyOrBuilder>(
						(MasterKey) kmsData_,
						getParentForChildren(),
						isClean());
				kmsData_ = null;
			}
			kmsDataCase_ = 8;
			onChanged();;
			return masterKeyBuilder_;
		}
		@Override
		public final Builder setUnknownFields(
				final UnknownFieldSet unknownFields) {
			return super.setUnknownFields(unknownFields);
		}

		@Override
		public final Builder mergeUnknownFields(
				final UnknownFieldSet unknownFields) {
			return super.mergeUnknownFields(unknownFields);
		}


		// @@protoc_insertion_point(builder_scope:com.vallalor.keymanagement.proto.KMSBackendInfo)
	}

	// @@protoc_insertion_point(class_scope:com.vallalor.keymanagement.proto.KMSBackendInfo)
	private static final KMSBackendInfo DEFAULT_INSTANCE;
	static {
		// The single shared empty message that getDefaultInstance, newBuilder and the unset-field
		// getters all rely on.
		DEFAULT_INSTANCE = new KMSBackendInfo();
	}

	public static KMSBackendInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final Parser<KMSBackendInfo>
			PARSER = new AbstractParser<KMSBackendInfo>() {
		@Override
		public KMSBackendInfo parsePartialFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return new KMSBackendInfo(input, extensionRegistry);
		}
	};

	public static Parser<KMSBackendInfo> parser() {
		// The same static PARSER is returned here and by getParserForType.
		return PARSER;
	}

	@Override
	public Parser<KMSBackendInfo> getParserForType() {
		return PARSER;
	}

	@Override
	public KMSBackendInfo getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

}
