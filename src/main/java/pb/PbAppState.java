package pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Saved app state: the selected main screen and the parent stations that are connected, keyed by name.
 */

public final class PbAppState {

    /**
     * Saved state of one connected parent station. Strings default to empty and booleans to false,
     * and those defaults are never written.
     */
    public static final class ParentStationState extends
            GeneratedMessageLite<
                    ParentStationState, ParentStationState.Builder> implements
            ParentStationStateOrBuilder {
        /**
         * Strings start empty, never null, so the isEmpty checks in writeTo, getSerializedSize and
         * VISIT do not need a null check.
         */
        public ParentStationState() {
            jid_ = "";
            monitoringId_ = "";
        }

        /**
         * Field numbers are part of the stored bytes. Renumbering a field makes previously saved
         * state load into the wrong field or be skipped.
         */
        public static final int JID_FIELD_NUMBER = 1;
        public String jid_;

        public String getJid() {
            return jid_;
        }

        /**
         * Null is rejected. Use an empty string to mean "no jid", which is also the value that is
         * left out on the wire.
         */
        public final void setJid(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            jid_ = value;
        }

        private void clearJid() {

            // The default instance's jid is the empty string, so clearing leaves "" rather than
            // null.
            jid_ = getDefaultInstance().getJid();
        }

        /**
         * <code>string jid = 1;</code>
         *
         * @return The bytes for jid.
         */

        public ByteString
        getJidBytes() {
            // Encodes a new ByteString from the String on every call.
            return ByteString.copyFromUtf8(jid_);
        }

        /**
         * <code>string jid = 1;</code>
         *
         * @param value The bytes for jid to set.
         */
        private void setJidBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before the field is changed.
            checkByteStringIsUtf8(value);
            jid_ = value.toStringUtf8();

        }

        public static final int MONITORINGID_FIELD_NUMBER = 2;
        public String monitoringId_;

        public String getMonitoringId() {
            return monitoringId_;
        }

        /**
         * Null is rejected. An empty string is the unset value and is not serialized.
         */
        public final void setMonitoringId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            monitoringId_ = value;
        }

        private void clearMonitoringId() {

            monitoringId_ = getDefaultInstance().getMonitoringId();
        }

        /**
         * <code>string monitoringId = 2;</code>
         *
         * @return The bytes for monitoringId.
         */

        public ByteString
        getMonitoringIdBytes() {
            return ByteString.copyFromUtf8(monitoringId_);
        }

        /**
         * <code>string monitoringId = 2;</code>
         *
         * @param value The bytes for monitoringId to set.
         */
        private void setMonitoringIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            monitoringId_ = value.toStringUtf8();

        }

        public static final int VIDEOENABLED_FIELD_NUMBER = 5;
        public boolean videoEnabled_;

        public boolean getVideoEnabled() {
            return videoEnabled_;
        }

        /**
         * False is the default, so setting false makes the field disappear from the serialized
         * form.
         */
        public final void setVideoEnabled(boolean value) {
            videoEnabled_ = value;
        }

        private void clearVideoEnabled() {

            videoEnabled_ = false;
        }

        public static final int COMMANDSTOOLBARENABLED_FIELD_NUMBER = 6;
        public boolean commandsToolbarEnabled_;

        public boolean getCommandsToolbarEnabled() {
            return commandsToolbarEnabled_;
        }

        private void setCommandsToolbarEnabled(boolean value) {

            commandsToolbarEnabled_ = value;
        }

        private void clearCommandsToolbarEnabled() {

            commandsToolbarEnabled_ = false;
        }

        public static final int ACTIVITYLOGOPENED_FIELD_NUMBER = 7;
        public boolean activityLogOpened_;

        public boolean getActivityLogOpened() {
            return activityLogOpened_;
        }

        public final void setActivityLogOpened(boolean value) {
            activityLogOpened_ = value;
        }

        private void clearActivityLogOpened() {

            activityLogOpened_ = false;
        }

        public static final int MUTEMODEENABLED_FIELD_NUMBER = 8;
        public boolean muteModeEnabled_;

        public boolean getMuteModeEnabled() {
            return muteModeEnabled_;
        }

        public final void setMuteModeEnabled(boolean value) {
            muteModeEnabled_ = value;
        }

        private void clearMuteModeEnabled() {

            muteModeEnabled_ = false;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Default values are left out: an empty string or false writes nothing. A station with
            // every field at its default serializes to zero bytes.
            if (!jid_.isEmpty()) {
                output.writeString(1, getJid());
            }
            if (!monitoringId_.isEmpty()) {
                output.writeString(2, getMonitoringId());
            }
            if (videoEnabled_) {
                output.writeBool(5, videoEnabled_);
            }
            if (commandsToolbarEnabled_) {
                output.writeBool(6, commandsToolbarEnabled_);
            }
            if (activityLogOpened_) {
                output.writeBool(7, activityLogOpened_);
            }
            if (muteModeEnabled_) {
                output.writeBool(8, muteModeEnabled_);
            }
        }

        @Override
        public int getSerializedSize() {
            // -1 means the size has not been computed yet. Once computed, the cached value is
            // returned without being recomputed.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!jid_.isEmpty()) {
                // A string costs one tag byte, a length varint and its UTF-8 bytes; "abc" in field
                // 1 is 1 + 1 + 3 = 5 bytes. A true bool in fields 5 to 8 is 2 bytes.
                size += CodedOutputStream.computeStringSize(1, getJid());
            }
            if (!monitoringId_.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, getMonitoringId());
            }
            if (videoEnabled_) {
                size += CodedOutputStream.computeBoolSize(5, videoEnabled_);
            }
            if (commandsToolbarEnabled_) {
                size += CodedOutputStream.computeBoolSize(6, commandsToolbarEnabled_);
            }
            if (activityLogOpened_) {
                size += CodedOutputStream.computeBoolSize(7, activityLogOpened_);
            }
            if (muteModeEnabled_) {
                size += CodedOutputStream.computeBoolSize(8, muteModeEnabled_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parse overload parses against DEFAULT_INSTANCE. Fields missing from the input keep
         * their defaults, so empty input gives an all-default station.
         */
        public static ParentStationState parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ParentStationState parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ParentStationState parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ParentStationState parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ParentStationState parseFrom(java.io.InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ParentStationState parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first, then exactly that many bytes as one message.
         */
        public static ParentStationState parseDelimitedFrom(java.io.InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ParentStationState parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ParentStationState parseFrom(
                CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ParentStationState parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            // Starts from the immutable default instance. The builder works on its own copy.
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(ParentStationState prototype) {
            // Copies the prototype's non-default fields onto a fresh default.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code PbAppState.ParentStationState}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ParentStationState, Builder> implements
                ParentStationStateOrBuilder {
            // Construct using PbAppState.ParentStationState.newBuilder()
            public Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case IS_INITIALIZED: {
                    // No required fields, so the message is always initialized.
                    return DEFAULT_INSTANCE;
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    ParentStationState other = (ParentStationState) arg1;
                    // Each string is treated as present only when non-empty, so the visitor can
                    // tell a real value from the default.
                    jid_ = visitor.visitString(!jid_.isEmpty(), jid_,
                            !other.jid_.isEmpty(), other.jid_);
                    monitoringId_ = visitor.visitString(!monitoringId_.isEmpty(), monitoringId_,
                            !other.monitoringId_.isEmpty(), other.monitoringId_);
                    // For booleans the value itself serves as the present flag, because false is
                    // the default.
                    videoEnabled_ = visitor.visitBoolean(videoEnabled_, videoEnabled_,
                            other.videoEnabled_, other.videoEnabled_);
                    commandsToolbarEnabled_ = visitor.visitBoolean(commandsToolbarEnabled_, commandsToolbarEnabled_,
                            other.commandsToolbarEnabled_, other.commandsToolbarEnabled_);
                    activityLogOpened_ = visitor.visitBoolean(activityLogOpened_, activityLogOpened_,
                            other.activityLogOpened_, other.activityLogOpened_);
                    muteModeEnabled_ = visitor.visitBoolean(muteModeEnabled_, muteModeEnabled_,
                            other.muteModeEnabled_, other.muteModeEnabled_);
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    try {
                        boolean done = false;
                        while (!done) {
                            // readTag returns 0 at the end of the input, which ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Each tag is the field number shifted left by 3, OR'd with the
                                // wire type. For example 10 = 1<<3|2 (length-delimited) and 40 =
                                // 5<<3|0 (varint). A field number change must be matched here, in
                                // writeTo and in getSerializedSize.
                                case 10:
                                    // Fails with InvalidProtocolBufferException when the bytes are
                                    // not valid UTF-8.
                                    jid_ = input.readStringRequireUtf8();
                                    break;
                                case 18:
                                    monitoringId_ = input.readStringRequireUtf8();
                                    break;
                                case 40:
                                    // If a field appears more than once, the last occurrence wins.
                                    videoEnabled_ = input.readBool();
                                    break;
                                case 48:
                                    commandsToolbarEnabled_ = input.readBool();
                                    break;
                                case 56:
                                    activityLogOpened_ = input.readBool();
                                    break;
                                case 64:
                                    muteModeEnabled_ = input.readBool();
                                    break;
                                default:
                                    // Unknown fields are skipped and not kept, so writing the
                                    // message back drops them. skipField returns false on an
                                    // end-group tag, which also stops parsing.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception so callers can
                        // inspect what was read before the failure.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_MUTABLE_INSTANCE: {
                    return new ParentStationState();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Double-checked locking. PARSER is volatile so a parser published by one
                    // thread is fully visible to others, and at most one parser is created.
                    com.google.protobuf.Parser<ParentStationState> parser = PARSER;
                    if (parser == null) {
                        synchronized (ParentStationState.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<ParentStationState>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
            }
            throw new UnsupportedOperationException();
        }


        /**
         * A shared, immutable default used as the parse prototype, as the builder seed and by
         * clear methods.
         */
        public static final ParentStationState DEFAULT_INSTANCE = new ParentStationState();

        static {
            // Runs after DEFAULT_INSTANCE is assigned, so it is already frozen when the class
            // finishes initializing.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static ParentStationState getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static volatile com.google.protobuf.Parser<ParentStationState> PARSER;

        public static com.google.protobuf.Parser<ParentStationState> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }


    public interface StateOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Protobuf type {@code PbAppState.State}
     */
    public static final class State extends
            GeneratedMessageLite<
                    State, State.Builder> implements
            StateOrBuilder {
        /**
         * selectedScreen_ starts at 0, which is MAIN_SCREEN. The map starts as the shared empty
         * map field.
         */
        public State() {
        }

        /**
         * Protobuf enum {@code PbAppState.State.Screen}
         * All different states for main screen in ENUM.
         */
        public enum Screen implements Internal.EnumLite {
            MAIN_SCREEN(0),
            BABY_STATION(1),
            PARENT_STATION(2),
            UNRECOGNIZED(-1),
            ;


            @Override
            public final int getNumber() {
                return value;
            }

            /**
             * @param value The numeric wire value of the corresponding enum entry.
             * @return The enum associated with the given numeric wire value.
             */
            public static Screen forNumber(int value) {
                // Unknown numbers, including -1, give null. forNumber never returns UNRECOGNIZED.
                switch (value) {
                    case 0:
                        return MAIN_SCREEN;
                    case 1:
                        return BABY_STATION;
                    case 2:
                        return PARENT_STATION;
                    default:
                        return null;
                }
            }

            public final int value;

            private Screen(int value) {
                this.value = value;
            }
        }

        /**
         * Copied across in merges by VISIT.
         */
        public int bitField0_;

        public static final int SELECTEDSCREEN_FIELD_NUMBER = 1;
        public int selectedScreen_;

        /**
         * <code>.PbAppState.State.Screen selectedScreen = 1;</code>
         *
         * @return The enum numeric value on the wire for selectedScreen.
         */
        public int getSelectedScreenValue() {
            return selectedScreen_;
        }

        /**
         * <code>.PbAppState.State.Screen selectedScreen = 1;</code>
         *
         * @return The selectedScreen.
         */
        public Screen getSelectedScreen() {
            // The stored number is kept as is. If 7 was read from the stream, this returns
            // UNRECOGNIZED while the value getter returns 7 and writeTo writes 7 back.
            Screen result = Screen.forNumber(selectedScreen_);
            return result == null ? Screen.UNRECOGNIZED : result;
        }

        /**
         * <code>.PbAppState.State.Screen selectedScreen = 1;</code>
         *
         * @param value The enum numeric value on the wire for selectedScreen to set.
         */
        private void setSelectedScreenValue(int value) {
            selectedScreen_ = value;
        }

        /**
         * <code>.PbAppState.State.Screen selectedScreen = 1;</code>
         *
         * @param value The selectedScreen to set.
         */
        private void setSelectedScreen(Screen value) {
            if (value == null) {
                throw new NullPointerException();
            }

            selectedScreen_ = value.getNumber();
        }

        /**
         * <code>.PbAppState.State.Screen selectedScreen = 1;</code>
         */
        private void clearSelectedScreen() {

            // 0 is MAIN_SCREEN, the default that is left out on the wire.
            selectedScreen_ = 0;
        }

        public static final int CONNECTEDPARENTSTATIONS_FIELD_NUMBER = 2;

        /**
         * The entry template every map record is read and written with: string key "" and the
         * default station value. Keeping it in a nested class delays building it until the map is
         * first serialized or parsed.
         */
        public static final class ConnectedParentStationsDefaultEntryHolder {
            public static final MapEntryLite<String, ParentStationState> defaultEntry =
                    MapEntryLite.<String, ParentStationState>newDefaultInstance(
                            WireFormat.FieldType.STRING,
                            "",
                            WireFormat.FieldType.MESSAGE,
                            ParentStationState.getDefaultInstance());
        }

        /**
         * Starts as the shared empty map field, which must be copied before it is written to.
         */
        public MapFieldLite<String, ParentStationState> connectedParentStations_ = MapFieldLite.emptyMapField();

        private MapFieldLite<String, ParentStationState> internalGetConnectedParentStations() {
            return connectedParentStations_;
        }

        private MapFieldLite<String, ParentStationState> internalGetMutableConnectedParentStations() {
            // Copy-on-write: a shared or frozen map is replaced by a private mutable copy before
            // the first change.
            if (!connectedParentStations_.isMutable()) {
                connectedParentStations_ = connectedParentStations_.mutableCopy();
            }
            return connectedParentStations_;
        }

        /**
         * Returns the live map. Puts and removes change this message directly.
         */
        public final Map<String, ParentStationState> getMutableConnectedParentStationsMap() {
            return internalGetMutableConnectedParentStations();
        }

        public int getConnectedParentStationsCount() {
            return internalGetConnectedParentStations().size();
        }

        /**
         * <code>map&lt;string, .PbAppState.ParentStationState&gt; connectedParentStations = 2;</code>
         */

        public boolean containsConnectedParentStations(
                String key) {
            // Null keys are rejected rather than reported as absent.
            if (key == null) {
                throw new NullPointerException();
            }
            return internalGetConnectedParentStations().containsKey(key);
        }

        /**
         * Use {@link #getConnectedParentStationsMap()} instead.
         */
        @Deprecated
        public Map<String, ParentStationState> getConnectedParentStations() {
            return getConnectedParentStationsMap();
        }

        /**
         * <code>map&lt;string, .PbAppState.ParentStationState&gt; connectedParentStations = 2;</code>
         */

        public Map<String, ParentStationState> getConnectedParentStationsMap() {
            // Read-only view of the current map. Writing through it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableMap(
                    internalGetConnectedParentStations());
        }

        /**
         * <code>map&lt;string, .PbAppState.ParentStationState&gt; connectedParentStations = 2;</code>
         */

        public ParentStationState getConnectedParentStationsOrDefault(
                String key,

                ParentStationState defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, ParentStationState> map =
                    internalGetConnectedParentStations();
            // Returns defaultValue only when the key is absent.
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        /**
         * <code>map&lt;string, .PbAppState.ParentStationState&gt; connectedParentStations = 2;</code>
         */

        public ParentStationState getConnectedParentStationsOrThrow(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, ParentStationState> map =
                    internalGetConnectedParentStations();
            if (!map.containsKey(key)) {
                // A missing key throws IllegalArgumentException instead of returning null.
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // MAIN_SCREEN (0) is left out. Any other number, including one the enum does not know,
            // is written as stored.
            if (selectedScreen_ != Screen.MAIN_SCREEN.getNumber()) {
                output.writeEnum(1, selectedScreen_);
            }
            // Each entry becomes its own field-2 record holding the key and the value. Record
            // order follows the map's iteration order.
            for (Map.Entry<String, ParentStationState> entry
                    : internalGetConnectedParentStations().entrySet()) {
                ConnectedParentStationsDefaultEntryHolder.defaultEntry.serializeTo(
                        output, 2, entry.getKey(), entry.getValue());
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // An enum costs its tag plus the varint of its number; PARENT_STATION is 1 + 1 = 2
            // bytes.
            if (selectedScreen_ != Screen.MAIN_SCREEN.getNumber()) {
                size += CodedOutputStream.computeEnumSize(1, selectedScreen_);
            }
            for (Map.Entry<String, ParentStationState> entry
                    : internalGetConnectedParentStations().entrySet()) {
                // Must count exactly the records writeTo emits, or length-prefixed output would be
                // misframed.
                size += ConnectedParentStationsDefaultEntryHolder.defaultEntry.computeMessageSize(
                        2, entry.getKey(), entry.getValue());
            }
            memoizedSerializedSize = size;
            return size;
        }

        public static State parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static State parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static State parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static State parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static State parseFrom(java.io.InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static State parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static State parseDelimitedFrom(java.io.InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static State parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static State parseFrom(
                CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static State parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(State prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code PbAppState.State}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        State, Builder> implements
                StateOrBuilder {
            // Construct using PbAppState.State.newBuilder()
            public Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case IS_INITIALIZED: {
                    // No required fields, so the message is always initialized.
                    return DEFAULT_INSTANCE;
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    State other = (State) arg1;
                    // 0 counts as unset, matching the rule that MAIN_SCREEN is not written.
                    selectedScreen_ = visitor.visitInt(selectedScreen_ != 0, selectedScreen_,
                            other.selectedScreen_ != 0, other.selectedScreen_);
                    // Entries from other are folded into this map by the visitor.
                    connectedParentStations_ = visitor.visitMap(connectedParentStations_,
                            other.internalGetConnectedParentStations());
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 8 = 1<<3|0 is selectedScreen as a varint. 18 = 2<<3|2 is one
                                // length-delimited map entry.
                                case 8:
                                    // Unknown enum numbers are stored raw, not rejected.
                                    selectedScreen_ = input.readEnum();
                                    break;
                                case 18:
                                    // The map may still be the shared empty field or a frozen one,
                                    // so it is copied before the first insert.
                                    if (!connectedParentStations_.isMutable()) {
                                        connectedParentStations_ = connectedParentStations_.mutableCopy();
                                    }
                                    // Reads one key/value record into the map. A repeated key
                                    // replaces the earlier value.
                                    ConnectedParentStationsDefaultEntryHolder.defaultEntry.parseInto(
                                            connectedParentStations_, input, extensionRegistry);
                                    break;
                                default:
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Freezes the map. Later writes through the mutable getter first make a
                    // private copy.
                    connectedParentStations_.makeImmutable();
                    return null;
                }
                case NEW_MUTABLE_INSTANCE: {
                    return new State();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<State> parser = PARSER;
                    if (parser == null) {
                        synchronized (State.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<State>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
            }
            throw new UnsupportedOperationException();
        }

        public static final State DEFAULT_INSTANCE = new State();

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static State getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static volatile com.google.protobuf.Parser<State> PARSER;

        public static com.google.protobuf.Parser<State> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }


    public interface ParentStationStateOrBuilder extends
            MessageLiteOrBuilder {
    }

}
