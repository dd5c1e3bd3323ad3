/*
 * Defines a session record and the Position message it repeats, for upload in protobuf nano wire
 * format. Session writes its identifying strings, counter and start and end times on every call.
 * It then writes each non-null Position in points as field 9 and each in markers as field 10,
 * keeping array order. Position writes its coordinates, timestamp and valid flag on every call,
 * and its altitude only after setAltitude sets presence bit 1. Both classes keep writeTo and
 * computeSerializedSize in the same order and end with the UploadMessage step;
 * Position.emptyArray() supplies the shared default for both arrays.
 */
package com.obleno.sdk.analytics.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Protobuf nano message structures.
 */
public interface SessionEvents {
    /**
     * Holds no presence bits, so every scalar and string field is written; the two arrays are
     * repeated fields whose null elements are skipped.
     */
    final class Session extends UploadMessage {
        public String id;
        public boolean finished;
        public String source;
        public String region;
        public int retryCount;
        public String token;
        public long startTime;
        public long endTime;
        public Position[] points;
        public Position[] markers;

        public Session() { reset(); }

        public Session reset() {
            id = "";
            finished = false;
            source = "";
            region = "";
            retryCount = 0;
            token = "";
            startTime = 0L;
            endTime = 0L;
            // Both arrays start as the same shared empty array from Position.emptyArray(), so
            // points == markers right after reset(); assigning a new array to one leaves the other
            // unchanged.
            points = Position.emptyArray();
            markers = Position.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, id);
            output.writeBool(2, finished);
            output.writeString(3, source);
            output.writeString(4, region);
            output.writeInt32(5, retryCount);
            output.writeString(6, token);
            output.writeInt64(7, startTime);
            output.writeInt64(8, endTime);
            // points and markers share the Position type but use field numbers 9 and 10, which is
            // how a reader tells them apart; all points are written before any markers.
            if (points != null && points.length > 0) {
                for (int i = 0; i < points.length; ++i) {
                    Position element = points[i];
                    if (element != null) output.writeMessage(9, element);
                }
            }
            if (markers != null && markers.length > 0) {
                for (int i = 0; i < markers.length; ++i) {
                    Position element = markers[i];
                    if (element != null) output.writeMessage(10, element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A default Session has eight scalar and string fields at 2 bytes each, 16 bytes plus
            // the super size; empty arrays add nothing.
            size += CodedOutputByteBufferNano.computeStringSize(1, id);
            size += CodedOutputByteBufferNano.computeBoolSize(2, finished);
            size += CodedOutputByteBufferNano.computeStringSize(3, source);
            size += CodedOutputByteBufferNano.computeStringSize(4, region);
            size += CodedOutputByteBufferNano.computeInt32Size(5, retryCount);
            size += CodedOutputByteBufferNano.computeStringSize(6, token);
            size += CodedOutputByteBufferNano.computeInt64Size(7, startTime);
            size += CodedOutputByteBufferNano.computeInt64Size(8, endTime);
            if (points != null && points.length > 0) {
                for (int i = 0; i < points.length; ++i) {
                    Position element = points[i];
                    // Each Position adds its tag, length prefix and body, so a Position with a
                    // 31-byte body adds 1 + 1 + 31 = 33.
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(9, element);
                }
            }
            if (markers != null && markers.length > 0) {
                for (int i = 0; i < markers.length; ++i) {
                    Position element = markers[i];
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(10, element);
                }
            }
            return size;
        }
    }

    final class Position extends UploadMessage {
        /**
         * Holds the zero-length array shared by every Session; volatile so the double-checked read
         * in emptyArray() sees the finished array.
         */
        private static volatile Position[] cachedInstances;

        /**
         * The unlocked check avoids the shared InternalNano lock after the first call, and the
         * second check inside the lock stops racing threads from each creating an array.
         */
        public static Position[] emptyArray() {
            if (cachedInstances == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (cachedInstances == null) cachedInstances = new Position[0];
                }
            }
            return cachedInstances;
        }

        public double latitude;
        public double longitude;
        public double accuracy;
        public long timestamp;
        public boolean valid;
        /**
         * Private and only reachable through setAltitude, so altitude can only appear in the
         * output once its presence bit is set.
         */
        private int altitude;

        public Position() { reset(); }

        public Position reset() {
            presenceBits = 0;
            latitude = 0.0;
            longitude = 0.0;
            accuracy = 0.0;
            timestamp = 0L;
            valid = false;
            altitude = 0;
            cachedSize = -1;
            return this;
        }

        /**
         * Bit 1 marks altitude present even for 0. A negative value is sign-extended to ten varint
         * bytes, so setAltitude(-1) makes field 6 cost 11 bytes.
         */
        public Position setAltitude(int v) {
            altitude = v;
            presenceBits |= 1;
            return this;
        }

        /** Bit flags marking which optional fields have been set. */
        private int presenceBits;

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            // Doubles are fixed eight-byte values, so fields 1 to 3 cost 27 bytes including their
            // tags whatever the coordinates are.
            output.writeDouble(1, latitude);
            output.writeDouble(2, longitude);
            output.writeDouble(3, accuracy);
            output.writeInt64(4, timestamp);
            output.writeBool(5, valid);
            if ((presenceBits & 1) != 0) output.writeInt32(6, altitude);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // A default Position costs 27 bytes for the three doubles, 2 for timestamp 0 and 2 for
            // valid: 31 bytes plus the super size. setAltitude(100) adds 2 more.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeDoubleSize(1, latitude);
            size += CodedOutputByteBufferNano.computeDoubleSize(2, longitude);
            size += CodedOutputByteBufferNano.computeDoubleSize(3, accuracy);
            size += CodedOutputByteBufferNano.computeInt64Size(4, timestamp);
            size += CodedOutputByteBufferNano.computeBoolSize(5, valid);
            if ((presenceBits & 1) != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, altitude);
            return size;
        }
    }
}
