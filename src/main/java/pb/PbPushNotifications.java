package pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class PbPushNotifications {

    public interface AndroidPushNotificationOrBuilder extends MessageLiteOrBuilder {
    }

    public interface IOSPushNotificationOrBuilder extends MessageLiteOrBuilder {
    }

    public interface PushNotificationOrBuilder extends MessageLiteOrBuilder {
    }

    public interface RegisterPushNotificationIdOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Message with a single string field, payload, as field 1. Unknown fields are dropped when
     * parsing.
     */
    public static final class IOSPushNotification extends GeneratedMessageLite<IOSPushNotification, IOSPushNotification.Builder> implements IOSPushNotificationOrBuilder {
        public static volatile Parser<IOSPushNotification> PARSER = null;
        public static final int PAYLOAD_FIELD_NUMBER = 1;
        /**
         * Created before the static block makes it immutable. It backs getDefaultInstance,
         * newBuilder and every parser.
         */
        public static final IOSPushNotification DEFAULT_INSTANCE = new IOSPushNotification();
        public String payload_ = "";

        public static final class Builder extends GeneratedMessageLite.Builder<IOSPushNotification, IOSPushNotification.Builder> implements IOSPushNotificationOrBuilder {
            public Builder() {
                super(IOSPushNotification.DEFAULT_INSTANCE);
            }
        }

        public static IOSPushNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public String getPayload() {
            return this.payload_;
        }

        public ByteString getPayloadBytes() {
            // Encodes a new ByteString on every call. Callers reading it repeatedly should keep
            // the result.
            return ByteString.copyFromUtf8(this.payload_);
        }

        public final void setPayload(String value) {
            // Null is refused. The empty string is the only "unset" value this field can hold.
            if (value == null) {
                throw new NullPointerException();
            }
            this.payload_ = value;
        }

        private void setPayloadBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 with an exception before the field is
            // touched, so payload_ keeps its old value.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.payload_ = value.toStringUtf8();
        }

        private void clearPayload() {
            // Resets to "", the default instance's value, which makes the field unwritten on
            // serialization.
            this.payload_ = getDefaultInstance().getPayload();
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case IS_INITIALIZED:
                    // There are no required fields. A non-null result here reports the message as
                    // initialized.
                    return DEFAULT_INSTANCE;
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    IOSPushNotification other = (IOSPushNotification) arg1;
                    // With the merge visitor, other's payload replaces this one only when other's
                    // payload is non-empty. An empty payload in other leaves this one unchanged.
                    this.payload_ = visitor.visitString(!this.payload_.isEmpty(), this.payload_, !other.payload_.isEmpty(), other.payload_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        // nothing else to merge
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            // readTag returns 0 at the end of input, which ends the loop normally.
                            // An empty input leaves payload_ as "".
                            if (tag == 0) {
                                done = true;
                            } else if (tag != 10) {
                                // skipField returns false on an end-group tag. That ends this
                                // message's parse instead of consuming the enclosing group's
                                // terminator.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                            } else {
                                // readStringRequireUtf8 fails the whole parse on invalid UTF-8
                                // instead of substituting characters.
                                this.payload_ = input.readStringRequireUtf8();
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // dynamicMethod declares no checked exceptions, so parse errors are
                            // wrapped here. The partly filled message is attached so callers can
                            // still see the fields read before the failure.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                case MAKE_IMMUTABLE:
                    // Nothing to freeze: every field is a String, an int or another immutable
                    // message. There are no repeated fields.
                    return null;
                case NEW_MUTABLE_INSTANCE:
                    return new IOSPushNotification();
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Double-checked locking. PARSER is volatile so a thread that sees it non-null
                    // also sees a fully built parser, and at most one parser is kept per class.
                    if (PARSER == null) {
                        synchronized (IOSPushNotification.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            // Only MERGE_FROM_STREAM breaks out of the switch to reach this return. Every other
            // case returns or throws inside it.
            return DEFAULT_INSTANCE;
        }

        static {
            // DEFAULT_INSTANCE is declared above this block, so it already exists when the block
            // runs. It is shared by every getter that finds a field unset and must never be
            // mutated.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static IOSPushNotification parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static IOSPushNotification parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static IOSPushNotification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static IOSPushNotification parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first, then exactly that many bytes of message.
         */
        public static IOSPushNotification parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static IOSPushNotification parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static IOSPushNotification parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(IOSPushNotification prototype) {
            // Starts from the default instance and merges prototype in, so prototype itself is
            // never modified.
            return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static Parser<IOSPushNotification> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public int getSerializedSize() {
            // -1 means "not yet computed". The first result is cached in memoizedSerializedSize
            // and returned on every later call.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            // Empty strings are not written, matching proto3 default handling. For payload "abc"
            // the size is a 1-byte tag, a 1-byte length and 3 bytes of UTF-8, 5 in total.
            if (!this.payload_.isEmpty()) {
                size2 = 0 + CodedOutputStream.computeStringSize(1, getPayload());
            }
            this.memoizedSerializedSize = size2;
            return size2;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Field is written only when non-empty. This must match the condition in
            // getSerializedSize.
            if (!this.payload_.isEmpty()) {
                output.writeString(1, getPayload());
            }
        }
    }

    /**
     * Message with two string fields: notification as field 1 and data as field 2.
     */
    public static final class AndroidPushNotification extends GeneratedMessageLite<AndroidPushNotification, AndroidPushNotification.Builder> implements AndroidPushNotificationOrBuilder {
        public static final int DATA_FIELD_NUMBER = 2;
        public static volatile Parser<AndroidPushNotification> PARSER = null;
        public static final int NOTIFICATION_FIELD_NUMBER = 1;
        public static final AndroidPushNotification DEFAULT_INSTANCE = new AndroidPushNotification();
        public String data_ = "";
        public String notification_ = "";

        public static final class Builder extends GeneratedMessageLite.Builder<AndroidPushNotification, AndroidPushNotification.Builder> implements AndroidPushNotificationOrBuilder {
            public Builder() {
                super(AndroidPushNotification.DEFAULT_INSTANCE);
            }
        }

        public static AndroidPushNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public String getNotification() {
            return this.notification_;
        }

        public ByteString getNotificationBytes() {
            return ByteString.copyFromUtf8(this.notification_);
        }

        private void setNotification(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.notification_ = value;
        }

        private void setNotificationBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.notification_ = value.toStringUtf8();
        }

        private void clearNotification() {
            this.notification_ = getDefaultInstance().getNotification();
        }

        public String getData() {
            return this.data_;
        }

        public ByteString getDataBytes() {
            return ByteString.copyFromUtf8(this.data_);
        }

        public final void setData(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.data_ = value;
        }

        private void setDataBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.data_ = value.toStringUtf8();
        }

        private void clearData() {
            this.data_ = getDefaultInstance().getData();
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    AndroidPushNotification other = (AndroidPushNotification) arg1;
                    this.notification_ = visitor.visitString(!this.notification_.isEmpty(), this.notification_, !other.notification_.isEmpty(), other.notification_);
                    this.data_ = visitor.visitString(!this.data_.isEmpty(), this.data_, !other.data_.isEmpty(), other.data_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        // nothing else to merge
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag == 0) {
                                done = true;
                            } else if (tag != 10) {
                                if (tag != 18) {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                } else {
                                    this.data_ = input.readStringRequireUtf8();
                                }
                            } else {
                                // Last occurrence of field 1 wins, as is usual for scalar fields.
                                this.notification_ = input.readStringRequireUtf8();
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_MUTABLE_INSTANCE:
                    return new AndroidPushNotification();
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (AndroidPushNotification.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static AndroidPushNotification parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AndroidPushNotification parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AndroidPushNotification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AndroidPushNotification parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AndroidPushNotification parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AndroidPushNotification parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AndroidPushNotification parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(AndroidPushNotification prototype) {
            return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static Parser<AndroidPushNotification> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            // Each empty string contributes 0 bytes. Notification "hi" and data "" give 1 + 1 + 2
            // = 4.
            if (!this.notification_.isEmpty()) {
                size2 = 0 + CodedOutputStream.computeStringSize(1, getNotification());
            }
            if (!this.data_.isEmpty()) {
                size2 += CodedOutputStream.computeStringSize(2, getData());
            }
            this.memoizedSerializedSize = size2;
            return size2;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Empty strings are omitted. This must stay in step with getSerializedSize, since the
            // size is cached.
            if (!this.notification_.isEmpty()) {
                output.writeString(1, getNotification());
            }
            if (!this.data_.isEmpty()) {
                output.writeString(2, getData());
            }
        }
    }

    /**
     * Wrapper holding at most one IOS and one Android sub-message, as fields 1 and 2. The two are
     * independent, so both may be set at once.
     */
    public static final class PushNotification extends GeneratedMessageLite<PushNotification, PushNotification.Builder> implements PushNotificationOrBuilder {
        public static final int ANDROIDPUSHNOTIFICATION_FIELD_NUMBER = 2;
        public static volatile Parser<PushNotification> PARSER = null;
        public static final int IOSPUSHNOTIFICATION_FIELD_NUMBER = 1;
        public static final PushNotification DEFAULT_INSTANCE = new PushNotification();
        public AndroidPushNotification androidPushNotification_;
        public IOSPushNotification iosPushNotification_;

        public static final class Builder extends GeneratedMessageLite.Builder<PushNotification, PushNotification.Builder> implements PushNotificationOrBuilder {
            public Builder() {
                super(PushNotification.DEFAULT_INSTANCE);
            }
        }

        public static PushNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Presence is tracked by null only. A field set to an empty IOSPushNotification still
         * counts as present and is written as a zero-length message.
         */
        public boolean hasIosPushNotification() {
            return this.iosPushNotification_ != null;
        }

        public IOSPushNotification getIosPushNotification() {
            // Never returns null. An absent sub-message reads as the immutable default instance,
            // so use hasIosPushNotification to test presence.
            IOSPushNotification iOSPushNotification = this.iosPushNotification_;
            return iOSPushNotification == null ? IOSPushNotification.getDefaultInstance() : iOSPushNotification;
        }

        private void setIosPushNotification(IOSPushNotification value) {
            if (value != null) {
                this.iosPushNotification_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setIosPushNotification(IOSPushNotification.Builder builderForValue) {
            this.iosPushNotification_ = builderForValue.build();
        }

        private void mergeIosPushNotification(IOSPushNotification value) {
            IOSPushNotification iOSPushNotification = this.iosPushNotification_;
            // An unset field or the shared default instance is simply replaced by value, without
            // copying. Otherwise the two are merged through a builder. buildPartial skips the
            // initialization check, which can never fail here.
            if (iOSPushNotification == null || iOSPushNotification == IOSPushNotification.getDefaultInstance()) {
                this.iosPushNotification_ = value;
            } else {
                this.iosPushNotification_ = IOSPushNotification.newBuilder(this.iosPushNotification_).mergeFrom(value).buildPartial();
            }
        }

        private void clearIosPushNotification() {
            this.iosPushNotification_ = null;
        }

        public boolean hasAndroidPushNotification() {
            return this.androidPushNotification_ != null;
        }

        public AndroidPushNotification getAndroidPushNotification() {
            // Never returns null. Absence reads as the shared default AndroidPushNotification.
            AndroidPushNotification androidPushNotification = this.androidPushNotification_;
            return androidPushNotification == null ? AndroidPushNotification.getDefaultInstance() : androidPushNotification;
        }

        private void setAndroidPushNotification(AndroidPushNotification value) {
            if (value != null) {
                this.androidPushNotification_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setAndroidPushNotification(AndroidPushNotification.Builder builderForValue) {
            this.androidPushNotification_ = builderForValue.build();
        }

        private void mergeAndroidPushNotification(AndroidPushNotification value) {
            AndroidPushNotification androidPushNotification = this.androidPushNotification_;
            if (androidPushNotification == null || androidPushNotification == AndroidPushNotification.getDefaultInstance()) {
                this.androidPushNotification_ = value;
            } else {
                this.androidPushNotification_ = AndroidPushNotification.newBuilder(this.androidPushNotification_).mergeFrom(value).buildPartial();
            }
        }

        private void clearAndroidPushNotification() {
            this.androidPushNotification_ = null;
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    PushNotification other = (PushNotification) arg1;
                    // visitMessage treats null as absent. Under the merge visitor, two present
                    // sub-messages are merged field by field, and a single present one is taken as
                    // is.
                    this.iosPushNotification_ = visitor.visitMessage(this.iosPushNotification_, other.iosPushNotification_);
                    this.androidPushNotification_ = visitor.visitMessage(this.androidPushNotification_, other.androidPushNotification_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        // nothing else to merge
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag == 0) {
                                done = true;
                            } else if (tag != 10) {
                                if (tag != 18) {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                } else {
                                    // When field 2 appears more than once in the stream, the new
                                    // occurrence is merged into the one already held rather than
                                    // replacing it. The existing value is captured as a builder
                                    // before readMessage overwrites the field.
                                    AndroidPushNotification.Builder subBuilder = this.androidPushNotification_ != null ? this.androidPushNotification_.toBuilder() : null;
                                    this.androidPushNotification_ = input.readMessage(AndroidPushNotification.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(this.androidPushNotification_);
                                        this.androidPushNotification_ = subBuilder.buildPartial();
                                    }
                                }
                            } else {
                                // Same merge rule for field 1. A later IOSPushNotification on the
                                // wire merges into the earlier one, so its non-empty payload
                                // replaces the earlier payload.
                                IOSPushNotification.Builder subBuilder2 = this.iosPushNotification_ != null ? this.iosPushNotification_.toBuilder() : null;
                                this.iosPushNotification_ = input.readMessage(IOSPushNotification.parser(), extensionRegistry);
                                if (subBuilder2 != null) {
                                    subBuilder2.mergeFrom(this.iosPushNotification_);
                                    this.iosPushNotification_ = subBuilder2.buildPartial();
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_MUTABLE_INSTANCE:
                    return new PushNotification();
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (PushNotification.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static PushNotification parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotification parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PushNotification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PushNotification parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotification parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotification parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotification parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotification parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotification parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(PushNotification prototype) {
            return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static Parser<PushNotification> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            // Sub-messages are included whenever non-null, even when empty. An empty
            // IOSPushNotification still costs 2 bytes: a tag and a zero length.
            if (this.iosPushNotification_ != null) {
                size2 = 0 + CodedOutputStream.computeMessageSize(1, getIosPushNotification());
            }
            if (this.androidPushNotification_ != null) {
                size2 += CodedOutputStream.computeMessageSize(2, getAndroidPushNotification());
            }
            this.memoizedSerializedSize = size2;
            return size2;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Fields are written in ascending field number, mirroring getSerializedSize. Both must
            // test the same null conditions.
            if (this.iosPushNotification_ != null) {
                output.writeMessage(1, getIosPushNotification());
            }
            if (this.androidPushNotification_ != null) {
                output.writeMessage(2, getAndroidPushNotification());
            }
        }
    }

    /**
     * Registration message: device identifier string as field 1 and the SystemType enum as field
     * 2.
     */
    public static final class RegisterPushNotificationId extends GeneratedMessageLite<RegisterPushNotificationId, RegisterPushNotificationId.Builder> implements RegisterPushNotificationIdOrBuilder {
        public static final int DEVICEIDENTIFIER_FIELD_NUMBER = 1;
        public static volatile Parser<RegisterPushNotificationId> PARSER = null;
        public static final int TYPE_FIELD_NUMBER = 2;
        public static final RegisterPushNotificationId DEFAULT_INSTANCE = new RegisterPushNotificationId();
        public String deviceIdentifier_ = "";
        /**
         * Holds the raw enum number, which may be outside the known SystemType values after
         * parsing.
         */
        public int type_;

        public static final class Builder extends GeneratedMessageLite.Builder<RegisterPushNotificationId, RegisterPushNotificationId.Builder> implements RegisterPushNotificationIdOrBuilder {
            public Builder() {
                super(RegisterPushNotificationId.DEFAULT_INSTANCE);
            }
        }

        public static RegisterPushNotificationId getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public String getDeviceIdentifier() {
            return this.deviceIdentifier_;
        }

        public ByteString getDeviceIdentifierBytes() {
            return ByteString.copyFromUtf8(this.deviceIdentifier_);
        }

        public final void setDeviceIdentifier(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.deviceIdentifier_ = value;
        }

        private void setDeviceIdentifierBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.deviceIdentifier_ = value.toStringUtf8();
        }

        private void clearDeviceIdentifier() {
            this.deviceIdentifier_ = getDefaultInstance().getDeviceIdentifier();
        }

        public int getTypeValue() {
            return this.type_;
        }

        public SystemType getType() {
            // Numbers other than 0 and 1, including negatives read from the wire, map to
            // UNRECOGNIZED.
            if (this.type_ == 0) {
                return SystemType.IOS;
            }
            if (this.type_ == 1) {
                return SystemType.ANDROID;
            }
            return SystemType.UNRECOGNIZED;
        }

        /**
         * Any int is accepted, including numbers that getType reports as UNRECOGNIZED.
         */
        private void setTypeValue(int value) {
            this.type_ = value;
        }

        public final void setType(SystemType value) {
            if (value != null) {
                // Stores the enum's wire number. ANDROID stores 1, and IOS stores 0, which is then
                // omitted from the encoding.
                this.type_ = value.getNumber();
                return;
            }
            throw new NullPointerException();
        }

        private void clearType() {
            // 0 is IOS, the proto3 default, so a cleared type reads back as IOS.
            this.type_ = 0;
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    RegisterPushNotificationId other = (RegisterPushNotificationId) arg1;
                    this.deviceIdentifier_ = visitor.visitString(!this.deviceIdentifier_.isEmpty(), this.deviceIdentifier_, !other.deviceIdentifier_.isEmpty(), other.deviceIdentifier_);
                    // Presence for type_ is "not 0", so merging in a message typed IOS never
                    // overwrites an ANDROID value already held.
                    this.type_ = visitor.visitInt(this.type_ != 0, this.type_, other.type_ != 0, other.type_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        // nothing else to merge
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            if (tag == 0) {
                                done = true;
                            } else if (tag != 10) {
                                // Tag 16 is field 2 with wire type 0, varint ((2 << 3) | 0 = 16).
                                // A type sent with any other wire type falls to skipField and is
                                // dropped.
                                if (tag != 16) {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                } else {
                                    // The raw number is stored even when it matches no SystemType.
                                    // getType then reports UNRECOGNIZED, and getTypeValue still
                                    // returns the number, so it survives re-serialization.
                                    this.type_ = input.readEnum();
                                }
                            } else {
                                this.deviceIdentifier_ = input.readStringRequireUtf8();
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_MUTABLE_INSTANCE:
                    return new RegisterPushNotificationId();
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (RegisterPushNotificationId.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Wire numbers: IOS is 0 and is the default for RegisterPushNotificationId.type_, and
         * ANDROID is 1.
         */
        public enum SystemType implements Internal.EnumLite {
            IOS(0),
            ANDROID(1),
            /**
             * UNRECOGNIZED stands for wire numbers with no constant here. Its -1 is not a number
             * that ever appears on the wire.
             */
            UNRECOGNIZED(-1);

            public final int value;

            @Override
            public final int getNumber() {
                return this.value;
            }

            private SystemType(int value) {
                this.value = value;
            }
        }

        public static RegisterPushNotificationId parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RegisterPushNotificationId parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RegisterPushNotificationId parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RegisterPushNotificationId parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RegisterPushNotificationId parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RegisterPushNotificationId parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RegisterPushNotificationId parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(RegisterPushNotificationId prototype) {
            return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        public static Parser<RegisterPushNotificationId> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if (!this.deviceIdentifier_.isEmpty()) {
                size2 = 0 + CodedOutputStream.computeStringSize(1, getDeviceIdentifier());
            }
            // 0 (IOS) is the default and is never written, so a message typed IOS cannot be told
            // apart from one with no type set. With ANDROID the field costs 2 bytes: a 1-byte tag
            // plus a 1-byte varint.
            if (this.type_ != SystemType.IOS.getNumber()) {
                size2 += CodedOutputStream.computeEnumSize(2, this.type_);
            }
            this.memoizedSerializedSize = size2;
            return size2;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.deviceIdentifier_.isEmpty()) {
                output.writeString(1, getDeviceIdentifier());
            }
            // Must skip exactly the values getSerializedSize skips, or the memoized size disagrees
            // with the bytes written.
            if (this.type_ != SystemType.IOS.getNumber()) {
                output.writeEnum(2, this.type_);
            }
        }
    }
}
