/*
 * Defines five protobuf nano messages for upload: device details, a key/value attribute, a named
 * group of attributes, a score and a measurement. Every class follows the same pattern. The
 * constructor calls reset(), which puts each field back to its default and clears the presence
 * bits. Setters for optional fields record a bit in presenceBits, and writeTo and
 * computeSerializedSize walk the same fields in the same order under the same conditions.
 * Attributes nests Attribute entries as repeated field 4 and starts from the shared empty array
 * returned by Attribute.emptyArray(). Both serialization methods end by delegating to
 * UploadMessage.
 */
package com.obleno.sdk.analytics.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Protobuf nano message structures.
 */
public interface AdEvents {
    /**
     * trackingEnabled is written as field 1 on every call, while deviceId and deviceModel are
     * written only after their setters have run.
     */
    final class Device extends UploadMessage {
        public boolean trackingEnabled;
        private String deviceId;
        private String deviceModel;

        public Device() { reset(); }

        /**
         * Zeroing presenceBits stops previously set optional strings from being written again. A
         * cachedSize of -1 is the nano convention for a size that must be recomputed, so a reused
         * instance does not report its old length.
         */
        public Device reset() {
            presenceBits = 0;
            trackingEnabled = false;
            deviceId = "";
            deviceModel = "";
            cachedSize = -1;
            return this;
        }

        public Device setDeviceId(String value) {
            // Rejecting null keeps the rule that a set presence bit points at a non-null string
            // when writeString runs.
            if (value == null) throw new NullPointerException();
            deviceId = value;
            // The bit stays set even when the value equals the default, so any call to this setter
            // makes writeTo emit field 2.
            presenceBits |= 1;
            return this;
        }

        public Device setDeviceModel(String value) {
            if (value == null) throw new NullPointerException();
            deviceModel = value;
            presenceBits |= 2;
            return this;
        }

        /** Bit flags marking which optional fields have been set. */
        private int presenceBits;

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            // Booleans without a presence bit are written on every call, so a false value still
            // costs two bytes: one tag byte plus one value byte.
            output.writeBool(1, trackingEnabled);
            if ((presenceBits & 1) != 0) output.writeString(2, deviceId);
            if ((presenceBits & 2) != 0) output.writeString(3, deviceModel);
            // The fields here come first and whatever UploadMessage writes follows;
            // computeSerializedSize makes the matching super call so the two totals agree.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // This must mirror writeTo field for field, or computeMessageSize gives a wrong length
            // prefix when the message is nested, as in AdEntry field 8. With no setters called,
            // the size is 2 bytes for field 1 plus the super size.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeBoolSize(1, trackingEnabled);
            if ((presenceBits & 1) != 0) size += CodedOutputByteBufferNano.computeStringSize(2, deviceId);
            if ((presenceBits & 2) != 0) size += CodedOutputByteBufferNano.computeStringSize(3, deviceModel);
            return size;
        }
    }

    final class Attribute extends UploadMessage {
        /**
         * Holds the shared zero-length array handed out by emptyArray(); volatile so a thread that
         * sees it non-null also sees the finished array.
         */
        private static volatile Attribute[] cachedInstances;

        /**
         * Uses double-checked lazy initialisation. The unlocked check skips the shared
         * InternalNano lock once the array exists, and the check inside the lock stops two racing
         * threads from each creating one. A zero-length array has no elements to change, so every
         * Attributes instance can hold the same one.
         */
        public static Attribute[] emptyArray() {
            if (cachedInstances == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (cachedInstances == null) cachedInstances = new Attribute[0];
                }
            }
            return cachedInstances;
        }

        /**
         * key and value are written as fields 1 and 2 on every call, even when left empty; an
         * empty string still costs two bytes, one for the tag and one for the zero length.
         */
        public String key;
        public String value;
        private String label;
        private String description;
        private boolean active;

        public Attribute() { reset(); }

        public Attribute reset() {
            presenceBits = 0;
            key = "";
            value = "";
            label = "";
            description = "";
            active = false;
            cachedSize = -1;
            return this;
        }

        /**
         * Bit values are local to each class: bit 1 here marks label, while in Device it marks
         * deviceId.
         */
        public Attribute setLabel(String v) {
            if (v == null) throw new NullPointerException();
            label = v;
            presenceBits |= 1;
            return this;
        }

        public Attribute setDescription(String v) {
            if (v == null) throw new NullPointerException();
            description = v;
            presenceBits |= 2;
            return this;
        }

        /**
         * Marking bit 4 means setActive(false) still writes field 5, which is different from never
         * calling the setter.
         */
        public Attribute setActive(boolean v) {
            active = v;
            presenceBits |= 4;
            return this;
        }

        /** Bit flags marking which optional fields have been set. */
        private int presenceBits;

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, key);
            output.writeString(2, value);
            if ((presenceBits & 1) != 0) output.writeString(3, label);
            if ((presenceBits & 2) != 0) output.writeString(4, description);
            if ((presenceBits & 4) != 0) output.writeBool(5, active);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example with key and value empty and only setActive(true) called: 2 bytes each for
            // fields 1, 2 and 5 give 6 bytes plus the super size.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, key);
            size += CodedOutputByteBufferNano.computeStringSize(2, value);
            if ((presenceBits & 1) != 0) size += CodedOutputByteBufferNano.computeStringSize(3, label);
            if ((presenceBits & 2) != 0) size += CodedOutputByteBufferNano.computeStringSize(4, description);
            if ((presenceBits & 4) != 0) size += CodedOutputByteBufferNano.computeBoolSize(5, active);
            return size;
        }
    }

    /**
     * A named group whose segments array holds Attribute messages, each emitted as its own
     * occurrence of field 4 in array order.
     */
    final class Attributes extends UploadMessage {
        public String name;
        private String stringValue;
        private boolean flag;
        /**
         * Starts as the shared array from Attribute.emptyArray(), so a fresh instance allocates no
         * array of its own.
         */
        public Attribute[] segments;

        public Attributes() { reset(); }

        public Attributes reset() {
            presenceBits = 0;
            name = "";
            stringValue = "";
            flag = false;
            segments = Attribute.emptyArray();
            cachedSize = -1;
            return this;
        }

        public Attributes setStringValue(String v) {
            if (v == null) throw new NullPointerException();
            stringValue = v;
            presenceBits |= 1;
            return this;
        }

        /**
         * Sets bit 2 so field 3 is written even when v is false.
         */
        public Attributes setFlag(boolean v) {
            flag = v;
            presenceBits |= 2;
            return this;
        }

        /** Bit flags marking which optional fields have been set. */
        private int presenceBits;

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, name);
            if ((presenceBits & 1) != 0) output.writeString(2, stringValue);
            if ((presenceBits & 2) != 0) output.writeBool(3, flag);
            // A null array, an empty array and null elements are all skipped, so a null entry
            // leaves nothing in the output instead of failing.
            if (segments != null && segments.length > 0) {
                for (int i = 0; i < segments.length; ++i) {
                    Attribute element = segments[i];
                    if (element != null) output.writeMessage(4, element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // After reset(), only field 1 counts, at 2 bytes for the empty name, plus the super
            // size.
            size += CodedOutputByteBufferNano.computeStringSize(1, name);
            if ((presenceBits & 1) != 0) size += CodedOutputByteBufferNano.computeStringSize(2, stringValue);
            if ((presenceBits & 2) != 0) size += CodedOutputByteBufferNano.computeBoolSize(3, flag);
            // Uses the same loop and conditions as writeTo. Each element adds its tag, a varint
            // length prefix and its own size, so a 6-byte Attribute adds 1 + 1 + 6 = 8.
            if (segments != null && segments.length > 0) {
                for (int i = 0; i < segments.length; ++i) {
                    Attribute element = segments[i];
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                }
            }
            return size;
        }
    }

    /**
     * Both fields are written on every call. A default Score costs 9 bytes for the double (tag
     * plus fixed eight bytes) and 2 for the bool, 11 bytes plus the super size.
     */
    final class Score extends UploadMessage {
        public double score;
        public boolean passed;

        public Score() { reset(); }

        public Score reset() {
            score = 0.0;
            passed = false;
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeDouble(1, score);
            output.writeBool(2, passed);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeDoubleSize(1, score);
            size += CodedOutputByteBufferNano.computeBoolSize(2, passed);
            return size;
        }
    }

    /**
     * Has no optional fields and so no presenceBits; value, unit and valid are written as fields 1
     * to 3 on every call, costing 9 + 2 + 2 = 13 bytes at their defaults.
     */
    final class Measurement extends UploadMessage {
        public double value;
        public String unit;
        public boolean valid;

        public Measurement() { reset(); }

        public Measurement reset() {
            value = 0.0;
            unit = "";
            valid = false;
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeDouble(1, value);
            output.writeString(2, unit);
            output.writeBool(3, valid);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeDoubleSize(1, value);
            size += CodedOutputByteBufferNano.computeStringSize(2, unit);
            size += CodedOutputByteBufferNano.computeBoolSize(3, valid);
            return size;
        }
    }
}
