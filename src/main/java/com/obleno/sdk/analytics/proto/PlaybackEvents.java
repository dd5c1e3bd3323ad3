/*
 * Defines the ad entry message that bundles one ad's identifiers, scalar values and nested
 * messages for upload, plus the Timing message it embeds. AdEntry takes Device, Score, Measurement
 * and Attributes from AdEvents and writes each only when its reference is non-null, while scalar
 * and string fields are written on every call. Two optional scalars, priority and ratio, are
 * tracked in presenceBits through their setters, and reset() clears both the bits and every nested
 * reference. writeTo and computeSerializedSize visit fields 1 to 14 in the same order with the
 * same conditions before deferring to UploadMessage.
 */
package com.obleno.sdk.analytics.proto;

import com.obleno.sdk.analytics.proto.AdEvents.Attributes;
import com.obleno.sdk.analytics.proto.AdEvents.Device;
import com.obleno.sdk.analytics.proto.AdEvents.Measurement;
import com.obleno.sdk.analytics.proto.AdEvents.Score;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Protobuf nano message structures.
 */
public interface PlaybackEvents {
    final class AdEntry extends UploadMessage {
        public String adId;
        public boolean skippable;
        public String creative;
        public String advertiser;
        /**
         * Written as a plain int32 varint, so a negative duration is sign-extended and costs ten
         * bytes plus the tag.
         */
        public int duration;
        public String url;
        /**
         * Written as an int64 varint: 0 costs one byte after the tag, and larger values grow by
         * one byte per seven bits.
         */
        public long offset;
        /**
         * Nested messages default to null and are then left out entirely, unlike the strings,
         * which are written even when empty.
         */
        public Device device;
        private int priority;
        public Score score;
        public Measurement measurement;
        public Attributes attributes;
        public Timing timing;
        private double ratio;

        public AdEntry() { reset(); }

        public AdEntry reset() {
            presenceBits = 0;
            adId = "";
            skippable = false;
            creative = "";
            advertiser = "";
            duration = 0;
            url = "";
            offset = 0L;
            device = null;
            priority = 0;
            score = null;
            measurement = null;
            attributes = null;
            timing = null;
            ratio = 0.0;
            cachedSize = -1;
            return this;
        }

        /**
         * Marks bit 1 so field 9 is written even when v is 0; without this call priority is
         * omitted from the output.
         */
        public AdEntry setPriority(int v) {
            priority = v;
            presenceBits |= 1;
            return this;
        }

        /**
         * Marks bit 2, which gates field 14; once set, the double costs a fixed 9 bytes whatever
         * the value.
         */
        public AdEntry setRatio(double v) {
            ratio = v;
            presenceBits |= 2;
            return this;
        }

        /** Bit flags marking which optional fields have been set. */
        private int presenceBits;

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, adId);
            output.writeBool(2, skippable);
            output.writeString(3, creative);
            output.writeString(4, advertiser);
            output.writeInt32(5, duration);
            output.writeString(6, url);
            output.writeInt64(7, offset);
            // A null check, not a presence bit, decides whether each nested message is written,
            // and each one is sized with its own tag and length prefix.
            if (device != null) output.writeMessage(8, device);
            if ((presenceBits & 1) != 0) output.writeInt32(9, priority);
            if (score != null) output.writeMessage(10, score);
            if (measurement != null) output.writeMessage(11, measurement);
            if (attributes != null) output.writeMessage(12, attributes);
            if (timing != null) output.writeMessage(13, timing);
            // ratio comes last, after timing, so the field numbers stay in ascending order in the
            // output.
            if ((presenceBits & 2) != 0) output.writeDouble(14, ratio);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // For a freshly reset entry, fields 1 to 7 are each a default scalar or empty string
            // costing 2 bytes, which gives 14 bytes plus the super size; nested and optional
            // fields add nothing.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, adId);
            size += CodedOutputByteBufferNano.computeBoolSize(2, skippable);
            size += CodedOutputByteBufferNano.computeStringSize(3, creative);
            size += CodedOutputByteBufferNano.computeStringSize(4, advertiser);
            size += CodedOutputByteBufferNano.computeInt32Size(5, duration);
            size += CodedOutputByteBufferNano.computeStringSize(6, url);
            size += CodedOutputByteBufferNano.computeInt64Size(7, offset);
            if (device != null) size += CodedOutputByteBufferNano.computeMessageSize(8, device);
            if ((presenceBits & 1) != 0) size += CodedOutputByteBufferNano.computeInt32Size(9, priority);
            if (score != null) size += CodedOutputByteBufferNano.computeMessageSize(10, score);
            if (measurement != null) size += CodedOutputByteBufferNano.computeMessageSize(11, measurement);
            if (attributes != null) size += CodedOutputByteBufferNano.computeMessageSize(12, attributes);
            if (timing != null) size += CodedOutputByteBufferNano.computeMessageSize(13, timing);
            if ((presenceBits & 2) != 0) size += CodedOutputByteBufferNano.computeDoubleSize(14, ratio);
            return size;
        }
    }

    /**
     * Has three fields, all written on every call. A default instance costs 2 bytes each, 6 plus
     * the super size, and embedding it as AdEntry field 13 adds a tag byte and a length byte.
     */
    final class Timing extends UploadMessage {
        public long startTime;
        public String label;
        public long endTime;

        public Timing() { reset(); }

        public Timing reset() {
            startTime = 0L;
            label = "";
            endTime = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeInt64(1, startTime);
            output.writeString(2, label);
            output.writeInt64(3, endTime);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, startTime);
            size += CodedOutputByteBufferNano.computeStringSize(2, label);
            size += CodedOutputByteBufferNano.computeInt64Size(3, endTime);
            return size;
        }
    }
}
