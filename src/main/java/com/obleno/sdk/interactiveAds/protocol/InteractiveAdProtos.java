/*
 * Defines protocol buffer nano messages for a batch of metrics events and for an ad descriptor
 * with nested key-value extras and media assets; each message writes itself to the protobuf wire
 * format and reads itself back from it. Every message's constructor calls clear(), which sets each
 * field to its default and each repeated field to a shared, lazily created empty array, so a new
 * message holds no null strings or arrays. In each class, writeTo() and computeSerializedSize()
 * apply the same skip rules field by field, so the computed size matches the bytes written.
 * mergeFrom() reads tags until the input ends, overwriting single fields and appending to repeated
 * ones, so parsing into an already filled message adds to it rather than replacing it.
 */
package com.obleno.sdk.interactiveAds.protocol;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Serves only as a namespace: the interface declares no methods, and every nested class is
 * implicitly public and static.
 */
public interface InteractiveAdProtos {
    /**
     * Holds two repeated lists of the same event type: field 1 (events) and field 2 (summaries).
     * Each element is written as its own length-delimited entry.
     */
    final class MetricsBatch extends MessageNano {
        /**
         * After clear() this is the shared empty array, not null. mergeFrom() replaces it with a
         * longer copy for each element it reads.
         */
        public MetricsEvent[] events;
        public MetricsEvent[] summaries;
        /**
         * Six scalar fields, numbered 1 to 6 in declaration order, each omitted from the output
         * while it holds its clear() value.
         */
        public static final class MetricsEvent extends MessageNano {
            /**
             * Being volatile lets the unlocked first check in emptyArray() see a fully built array
             * once another thread has stored it.
             */
            private static volatile MetricsEvent[] cache;
            public int eventType;
            public boolean active;
            /**
             * Field 3 is written as a varint, so its cost grows with magnitude: a value that needs
             * 41 bits takes 6 bytes plus 1 tag byte.
             */
            public long timestampMillis;
            public double valueA;
            public double valueB;
            public double valueC;
            // Shared empty array, created lazily under the library's lock.
            public static MetricsEvent[] emptyArray() {
                if (cache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (cache == null) {
                            cache = new MetricsEvent[0];
                        }
                    }
                }
                // Every caller gets the same zero-length instance, so repeated fields of new
                // messages share it until mergeFrom() swaps in a copy.
                return cache;
            }
            /**
             * Calling clear() here is what keeps every field at a defined default before any merge
             * or write.
             */
            public MetricsEvent() {
                clear();
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                // Each field is skipped when it holds its clear() value. The tests here must match
                // the ones in computeSerializedSize() field for field, or the computed size will disagree with what is
                // written.
                if (this.eventType != 0) {
                    // Field 1 costs 1 tag byte plus a varint: 5 takes 2 bytes in all, while a
                    // negative value is sign-extended to a 10-byte varint, 11 bytes in all.
                    output.writeInt32(1, this.eventType);
                }
                if (this.active != false) {
                    output.writeBool(2, this.active);
                }
                if (this.timestampMillis != 0L) {
                    output.writeInt64(3, this.timestampMillis);
                }
                // The bit comparison treats -0.0 as nonzero, so a negative zero is still written
                // while only positive 0.0 is skipped. NaN is also written. Keep this test
                // identical in computeSerializedSize() so the size matches the bytes.
                if (java.lang.Double.doubleToLongBits(this.valueA)
                        != java.lang.Double.doubleToLongBits(0)) {
                    output.writeDouble(4, this.valueA);
                }
                if (java.lang.Double.doubleToLongBits(this.valueB)
                        != java.lang.Double.doubleToLongBits(0)) {
                    output.writeDouble(5, this.valueB);
                }
                if (java.lang.Double.doubleToLongBits(this.valueC)
                        != java.lang.Double.doubleToLongBits(0)) {
                    output.writeDouble(6, this.valueC);
                }
                // Called after the declared fields, so any bytes the base class adds follow them.
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                // The size starts from the superclass's count, then adds each field under the same
                // condition writeTo() uses to write it.
                int size = super.computeSerializedSize();
                if (this.eventType != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(1, this.eventType);
                }
                if (this.active != false) {
                    size += CodedOutputByteBufferNano
                            .computeBoolSize(2, this.active);
                }
                if (this.timestampMillis != 0L) {
                    size += CodedOutputByteBufferNano
                            .computeInt64Size(3, this.timestampMillis);
                }
                if (java.lang.Double.doubleToLongBits(this.valueA)
                        != java.lang.Double.doubleToLongBits(0)) {
                    size += CodedOutputByteBufferNano
                            .computeDoubleSize(4, this.valueA);
                }
                if (java.lang.Double.doubleToLongBits(this.valueB)
                        != java.lang.Double.doubleToLongBits(0)) {
                    size += CodedOutputByteBufferNano
                            .computeDoubleSize(5, this.valueB);
                }
                if (java.lang.Double.doubleToLongBits(this.valueC)
                        != java.lang.Double.doubleToLongBits(0)) {
                    size += CodedOutputByteBufferNano
                            .computeDoubleSize(6, this.valueC);
                }
                // Example: eventType 5 and active true with all else default give 2 + 2 = 4 bytes;
                // a nonzero valueA adds 1 tag byte plus 8 fixed bytes, 13 in all.
                return size;
            }
            @Override
            public MetricsEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Each tag packs the field number and wire type as (field << 3) | type; 8
                        // is field 1 with type 0, a varint.
                        case 8:
                            eventType = input.readInt32();
                            break;
                        case 16:
                            active = input.readBool();
                            break;
                        case 24:
                            timestampMillis = input.readInt64();
                            break;
                        // 33 is (4 << 3) | 1: field 4 with wire type 1, a fixed 8-byte value, as
                        // for the other two doubles (41 for field 5, 49 for field 6).
                        case 33:
                            valueA = input.readDouble();
                            break;
                        case 41:
                            valueB = input.readDouble();
                            break;
                        case 49:
                            valueC = input.readDouble();
                            break;
                        default:
                            // Unrecognised tags are skipped over; when the skip call returns
                            // false, parsing stops and the message is returned as read so far.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                    }
                }
            }
            /**
             * Returns this so a reset can be chained, as the constructor and callers do.
             */
            public MetricsEvent clear() {
                this.eventType = 0;
                this.active = false;
                this.timestampMillis = 0L;
                this.valueA = 0;
                this.valueB = 0;
                this.valueC = 0;
                // clear() sets cachedSize back to -1 after every field reset. The same step appears in each
                // clear() in this file.
                cachedSize = -1;
                return this;
            }

        }
        /**
         * Leaves both lists as the shared empty array.
         */
        public MetricsBatch() {
            clear();
        }
        @Override
        public MetricsBatch mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        MetricsEvent eventsItem = new MetricsEvent();
                        // readMessage() reads the length prefix and parses exactly that many bytes
                        // into the new item, so a nested parse cannot run into the next entry.
                        input.readMessage(eventsItem);
                        // Arrays.copyOf always builds a new array one longer, so the shared empty
                        // array is never written into; the cost is one full copy per element read.
                        events = Arrays.copyOf(events, events.length + 1);
                        events[events.length - 1] = eventsItem;
                        break;
                    case 18:
                        MetricsEvent summariesItem = new MetricsEvent();
                        input.readMessage(summariesItem);
                        // Summaries grow independently of events, so entries of the two lists may
                        // be interleaved on the wire without affecting either order.
                        summaries = Arrays.copyOf(summaries, summaries.length + 1);
                        summaries[summaries.length - 1] = summariesItem;
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
        /**
         * Old arrays are dropped, not emptied, so a caller still holding a reference to one keeps
         * its contents.
         */
        public MetricsBatch clear() {
            this.events = MetricsEvent.emptyArray();
            this.summaries = MetricsEvent.emptyArray();
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // A null array or a null entry is tolerated and dropped, so the number of entries
            // written can be less than events.length.
            if (this.events != null && this.events.length > 0) {
                for (int i = 0; i < this.events.length; i++) {
                    MetricsEvent element = this.events[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (this.summaries != null && this.summaries.length > 0) {
                for (int i = 0; i < this.summaries.length; i++) {
                    MetricsEvent element = this.summaries[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Must skip the same null arrays and entries as writeTo(). Example: an event holding
            // only eventType 5 is 2 bytes, so its entry costs 1 tag + 1 length + 2 = 4 bytes.
            if (this.events != null && this.events.length > 0) {
                for (int i = 0; i < this.events.length; i++) {
                    MetricsEvent element = this.events[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            if (this.summaries != null && this.summaries.length > 0) {
                for (int i = 0; i < this.summaries.length; i++) {
                    MetricsEvent element = this.summaries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            // The result is the sum for both lists plus the base count.
            return size;
        }

    }
    /**
     * Twenty-nine numbered fields; declaration order differs from field numbers, since signature,
     * vendor and checksum are declared first but are fields 27 to 29 and are written and read
     * last.
     */
    final class AdDescriptor extends MessageNano {
        public String signature;
        public String vendor;
        public String checksum;
        public int adType;
        public String adId;
        public String campaignId;
        public String advertiserId;
        /**
         * Repeated field 5. Entries keep their wire order, and nothing here merges entries that
         * share a key.
         */
        public AdKeyValue[] extras;
        public String title;
        public String description;
        public String callToAction;
        public boolean skippable;
        public String clickUrl;
        public String impressionUrl;
        /**
         * Repeated field 12, parsed and written in the same way as extras.
         */
        public AdAsset[] assets;
        /**
         * Field 13 is a 32-bit float sent as 4 fixed bytes, tag 109 = (13 << 3) | 5.
         */
        public float duration;
        public String format;
        public int priority;
        public String language;
        public String region;
        public boolean autoplay;
        public String creativeUrl;
        public String landingUrl;
        public String trackingUrl;
        public String errorUrl;
        public int maxViews;
        public String placement;
        public int sequence;
        public String token;

        /**
         * Fourteen fields, numbered 1 to 14 in declaration order; strings, ints and floats are
         * mixed, and each is omitted at its default.
         */
        public static final class AdAsset extends MessageNano {
            /**
             * Volatile for the same reason as the event cache: the first, unlocked read in
             * emptyArray() must see a fully built array.
             */
            private static volatile AdAsset[] cache;
            public String url;
            public boolean streaming;
            public String mimeType;
            public int bitrate;
            public String codec;
            public int width;
            public float scale;
            public float aspect;
            public int height;
            public int frameRate;
            public float volume;
            public int startOffset;
            public int endOffset;
            public int loops;
            // Shared empty array, created lazily under the library's lock.
            public static AdAsset[] emptyArray() {
                if (cache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (cache == null) {
                            cache = new AdAsset[0];
                        }
                    }
                }
                return cache;
            }
            public AdAsset() {
                clear();
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                // An empty string is not written; a non-empty one goes out as tag, varint length
                // and UTF-8 bytes.
                if (!this.url.equals("")) {
                    output.writeString(1, this.url);
                }
                if (this.streaming != false) {
                    output.writeBool(2, this.streaming);
                }
                if (!this.mimeType.equals("")) {
                    output.writeString(3, this.mimeType);
                }
                if (this.bitrate != 0) {
                    output.writeInt32(4, this.bitrate);
                }
                if (!this.codec.equals("")) {
                    output.writeString(5, this.codec);
                }
                if (this.width != 0) {
                    output.writeInt32(6, this.width);
                }
                // The bit comparison skips only positive 0.0f; -0.0f and NaN are still written,
                // and computeSerializedSize() uses the same test.
                if (Float.floatToIntBits(this.scale)
                        != Float.floatToIntBits(0)) {
                    output.writeFloat(7, this.scale);
                }
                if (Float.floatToIntBits(this.aspect)
                        != Float.floatToIntBits(0)) {
                    output.writeFloat(8, this.aspect);
                }
                if (this.height != 0) {
                    output.writeInt32(9, this.height);
                }
                if (this.frameRate != 0) {
                    output.writeInt32(10, this.frameRate);
                }
                if (Float.floatToIntBits(this.volume)
                        != Float.floatToIntBits(0)) {
                    output.writeFloat(11, this.volume);
                }
                if (this.startOffset != 0) {
                    output.writeInt32(12, this.startOffset);
                }
                if (this.endOffset != 0) {
                    output.writeInt32(13, this.endOffset);
                }
                if (this.loops != 0) {
                    output.writeInt32(14, this.loops);
                }
                // Base class output comes after all fourteen fields.
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                // Each condition below mirrors one in writeTo(). Example: url "abc" adds 1 tag + 1
                // length + 3 = 5 bytes.
                int size = super.computeSerializedSize();
                if (!this.url.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(1, this.url);
                }
                if (this.streaming != false) {
                    size += CodedOutputByteBufferNano
                            .computeBoolSize(2, this.streaming);
                }
                if (!this.mimeType.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(3, this.mimeType);
                }
                if (this.bitrate != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(4, this.bitrate);
                }
                if (!this.codec.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(5, this.codec);
                }
                if (this.width != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(6, this.width);
                }
                // A float field costs 1 tag byte plus 4 fixed bytes, 5 in all, whatever its value.
                if (Float.floatToIntBits(this.scale)
                        != Float.floatToIntBits(0)) {
                    size += CodedOutputByteBufferNano
                            .computeFloatSize(7, this.scale);
                }
                if (Float.floatToIntBits(this.aspect)
                        != Float.floatToIntBits(0)) {
                    size += CodedOutputByteBufferNano
                            .computeFloatSize(8, this.aspect);
                }
                if (this.height != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(9, this.height);
                }
                if (this.frameRate != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(10, this.frameRate);
                }
                if (Float.floatToIntBits(this.volume)
                        != Float.floatToIntBits(0)) {
                    size += CodedOutputByteBufferNano
                            .computeFloatSize(11, this.volume);
                }
                if (this.startOffset != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(12, this.startOffset);
                }
                if (this.endOffset != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(13, this.endOffset);
                }
                if (this.loops != 0) {
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(14, this.loops);
                }
                // The total includes only fields that writeTo() would emit.
                return size;
            }
            @Override
            public AdAsset mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            url = input.readString();
                            break;
                        case 16:
                            streaming = input.readBool();
                            break;
                        case 26:
                            mimeType = input.readString();
                            break;
                        case 32:
                            bitrate = input.readInt32();
                            break;
                        case 42:
                            codec = input.readString();
                            break;
                        case 48:
                            width = input.readInt32();
                            break;
                        // 61 is (7 << 3) | 5: field 7 with wire type 5, 4 fixed bytes; 69 and 93
                        // are the other two floats, fields 8 and 11.
                        case 61:
                            scale = input.readFloat();
                            break;
                        case 69:
                            aspect = input.readFloat();
                            break;
                        case 72:
                            height = input.readInt32();
                            break;
                        case 80:
                            frameRate = input.readInt32();
                            break;
                        case 93:
                            volume = input.readFloat();
                            break;
                        case 96:
                            startOffset = input.readInt32();
                            break;
                        case 104:
                            endOffset = input.readInt32();
                            break;
                        case 112:
                            loops = input.readInt32();
                            break;
                        default:
                            // Unknown fields are skipped; a false result ends the parse early.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                    }
                }
            }
            /**
             * Strings become empty rather than null, which the string tests in writeTo() and
             * computeSerializedSize() depend on.
             */
            public AdAsset clear() {
                this.url = "";
                this.streaming = false;
                this.mimeType = "";
                this.bitrate = 0;
                this.codec = "";
                this.width = 0;
                this.scale = 0;
                this.aspect = 0;
                this.height = 0;
                this.frameRate = 0;
                this.volume = 0;
                this.startOffset = 0;
                this.endOffset = 0;
                this.loops = 0;
                cachedSize = -1;
                return this;
            }

        }
        /**
         * A pair of strings, fields 1 and 2, each omitted while empty; an entry with both empty
         * serializes to zero bytes yet is still written as a length-0 entry by its parent.
         */
        public static final class AdKeyValue extends MessageNano {
            /**
             * Same lazy, double-checked cache as the other message types.
             */
            private static volatile AdKeyValue[] cache;
            public String key;
            public String value;
            // Shared empty array, created lazily under the library's lock.
            public static AdKeyValue[] emptyArray() {
                if (cache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (cache == null) {
                            cache = new AdKeyValue[0];
                        }
                    }
                }
                return cache;
            }
            public AdKeyValue() {
                clear();
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                // Key and value are tested separately, so an entry may carry a value with no key
                // or the reverse.
                if (!this.key.equals("")) {
                    output.writeString(1, this.key);
                }
                if (!this.value.equals("")) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                // Example: key "k" and value "v" give (1 + 1 + 1) twice, 6 bytes.
                int size = super.computeSerializedSize();
                if (!this.key.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(1, this.key);
                }
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(2, this.value);
                }
                return size;
            }
            @Override
            public AdKeyValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            key = input.readString();
                            break;
                        case 18:
                            value = input.readString();
                            break;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                    }
                }
            }
            /**
             * Empties both strings and drops the cached size.
             */
            public AdKeyValue clear() {
                this.key = "";
                this.value = "";
                cachedSize = -1;
                return this;
            }

        }
        /**
         * Starts with both lists as the shared empty arrays and every string empty.
         */
        public AdDescriptor() {
            clear();
        }
        @Override
        public AdDescriptor mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        adType = input.readInt32();
                        break;
                    case 18:
                        adId = input.readString();
                        break;
                    case 26:
                        campaignId = input.readString();
                        break;
                    case 34:
                        advertiserId = input.readString();
                        break;
                    // 42 is (5 << 3) | 2: field 5, length-delimited; the entry is parsed into a
                    // fresh object and then appended.
                    case 42:
                        AdKeyValue extrasItem = new AdKeyValue();
                        input.readMessage(extrasItem);
                        // The copy leaves the shared empty array untouched, as in the metrics
                        // batch.
                        extras = Arrays.copyOf(extras, extras.length + 1);
                        extras[extras.length - 1] = extrasItem;
                        break;
                    case 50:
                        title = input.readString();
                        break;
                    case 58:
                        description = input.readString();
                        break;
                    case 66:
                        callToAction = input.readString();
                        break;
                    case 72:
                        skippable = input.readBool();
                        break;
                    case 82:
                        clickUrl = input.readString();
                        break;
                    case 90:
                        impressionUrl = input.readString();
                        break;
                    case 98:
                        AdAsset assetsItem = new AdAsset();
                        input.readMessage(assetsItem);
                        assets = Arrays.copyOf(assets, assets.length + 1);
                        assets[assets.length - 1] = assetsItem;
                        break;
                    // 109 is (13 << 3) | 5, a fixed 4-byte float.
                    case 109:
                        duration = input.readFloat();
                        break;
                    case 114:
                        format = input.readString();
                        break;
                    case 120:
                        priority = input.readInt32();
                        break;
                    // From field 16 on the tag no longer fits in 7 bits, so it takes two varint
                    // bytes on the wire; readTag() returns the decoded value 130.
                    case 130:
                        language = input.readString();
                        break;
                    case 138:
                        region = input.readString();
                        break;
                    case 144:
                        autoplay = input.readBool();
                        break;
                    case 154:
                        creativeUrl = input.readString();
                        break;
                    case 162:
                        landingUrl = input.readString();
                        break;
                    case 170:
                        trackingUrl = input.readString();
                        break;
                    case 178:
                        errorUrl = input.readString();
                        break;
                    case 184:
                        maxViews = input.readInt32();
                        break;
                    case 194:
                        placement = input.readString();
                        break;
                    case 200:
                        sequence = input.readInt32();
                        break;
                    case 210:
                        token = input.readString();
                        break;
                    // Fields 27 to 29 use tags 218, 226 and 234, all length-delimited strings.
                    case 218:
                        signature = input.readString();
                        break;
                    case 226:
                        vendor = input.readString();
                        break;
                    case 234:
                        checksum = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
        /**
         * Repeated fields get the shared empty arrays, every string becomes empty and every number
         * zero, so a cleared descriptor writes only field 1.
         */
        public AdDescriptor clear() {
            this.adType = 0;
            this.adId = "";
            this.campaignId = "";
            this.advertiserId = "";
            this.extras = InteractiveAdProtos.AdDescriptor.AdKeyValue.emptyArray();
            this.title = "";
            this.description = "";
            this.callToAction = "";
            this.skippable = false;
            this.clickUrl = "";
            this.impressionUrl = "";
            this.assets = InteractiveAdProtos.AdDescriptor.AdAsset.emptyArray();
            this.duration = 0;
            this.format = "";
            this.priority = 0;
            this.language = "";
            this.region = "";
            this.autoplay = false;
            this.creativeUrl = "";
            this.landingUrl = "";
            this.trackingUrl = "";
            this.errorUrl = "";
            this.maxViews = 0;
            this.placement = "";
            this.sequence = 0;
            this.token = "";
            this.signature = "";
            this.vendor = "";
            this.checksum = "";
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Field 1 is always written, even when zero.
            output.writeInt32(1, this.adType);
            if (!this.adId.equals("")) {
                output.writeString(2, this.adId);
            }
            if (!this.campaignId.equals("")) {
                output.writeString(3, this.campaignId);
            }
            if (!this.advertiserId.equals("")) {
                output.writeString(4, this.advertiserId);
            }
            // Null arrays and null entries are skipped here and in computeSerializedSize() alike.
            if (this.extras != null && this.extras.length > 0) {
                for (int i = 0; i < this.extras.length; i++) {
                    AdKeyValue element = this.extras[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if (!this.title.equals("")) {
                output.writeString(6, this.title);
            }
            if (!this.description.equals("")) {
                output.writeString(7, this.description);
            }
            if (!this.callToAction.equals("")) {
                output.writeString(8, this.callToAction);
            }
            if (this.skippable != false) {
                output.writeBool(9, this.skippable);
            }
            if (!this.clickUrl.equals("")) {
                output.writeString(10, this.clickUrl);
            }
            if (!this.impressionUrl.equals("")) {
                output.writeString(11, this.impressionUrl);
            }
            if (this.assets != null && this.assets.length > 0) {
                for (int i = 0; i < this.assets.length; i++) {
                    AdAsset element = this.assets[i];
                    if (element != null) {
                        output.writeMessage(12, element);
                    }
                }
            }
            // Same float bit test as in the asset: -0.0f is still written.
            if (Float.floatToIntBits(this.duration)
                    != Float.floatToIntBits(0)) {
                output.writeFloat(13, this.duration);
            }
            if (!this.format.equals("")) {
                output.writeString(14, this.format);
            }
            if (this.priority != 0) {
                output.writeInt32(15, this.priority);
            }
            if (!this.language.equals("")) {
                // Field numbers 16 and up need a 2-byte tag: language "en" costs 2 + 1 + 2 = 5
                // bytes.
                output.writeString(16, this.language);
            }
            if (!this.region.equals("")) {
                output.writeString(17, this.region);
            }
            if (this.autoplay != false) {
                output.writeBool(18, this.autoplay);
            }
            if (!this.creativeUrl.equals("")) {
                output.writeString(19, this.creativeUrl);
            }
            if (!this.landingUrl.equals("")) {
                output.writeString(20, this.landingUrl);
            }
            if (!this.trackingUrl.equals("")) {
                output.writeString(21, this.trackingUrl);
            }
            if (!this.errorUrl.equals("")) {
                output.writeString(22, this.errorUrl);
            }
            if (this.maxViews != 0) {
                output.writeInt32(23, this.maxViews);
            }
            if (!this.placement.equals("")) {
                output.writeString(24, this.placement);
            }
            if (this.sequence != 0) {
                output.writeInt32(25, this.sequence);
            }
            if (!this.token.equals("")) {
                output.writeString(26, this.token);
            }
            if (!this.signature.equals("")) {
                output.writeString(27, this.signature);
            }
            if (!this.vendor.equals("")) {
                output.writeString(28, this.vendor);
            }
            if (!this.checksum.equals("")) {
                output.writeString(29, this.checksum);
            }
            // Base class output follows field 29.
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counted unconditionally to match the unconditional write of field 1 in writeTo().
            size += CodedOutputByteBufferNano
                    .computeInt32Size(1, this.adType);
            if (!this.adId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.adId);
            }
            if (!this.campaignId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.campaignId);
            }
            if (!this.advertiserId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.advertiserId);
            }
            if (this.extras != null && this.extras.length > 0) {
                for (int i = 0; i < this.extras.length; i++) {
                    AdKeyValue element = this.extras[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(5, element);
                    }
                }
            }
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(6, this.title);
            }
            if (!this.description.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(7, this.description);
            }
            if (!this.callToAction.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(8, this.callToAction);
            }
            if (this.skippable != false) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(9, this.skippable);
            }
            if (!this.clickUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(10, this.clickUrl);
            }
            if (!this.impressionUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(11, this.impressionUrl);
            }
            // Each asset costs its tag, a varint length and its own serialized size, so an asset
            // with every field at its default still adds 2 bytes.
            if (this.assets != null && this.assets.length > 0) {
                for (int i = 0; i < this.assets.length; i++) {
                    AdAsset element = this.assets[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(12, element);
                    }
                }
            }
            if (Float.floatToIntBits(this.duration)
                    != Float.floatToIntBits(0)) {
                size += CodedOutputByteBufferNano
                        .computeFloatSize(13, this.duration);
            }
            if (!this.format.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(14, this.format);
            }
            if (this.priority != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(15, this.priority);
            }
            if (!this.language.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(16, this.language);
            }
            if (!this.region.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(17, this.region);
            }
            if (this.autoplay != false) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(18, this.autoplay);
            }
            if (!this.creativeUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(19, this.creativeUrl);
            }
            if (!this.landingUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(20, this.landingUrl);
            }
            if (!this.trackingUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(21, this.trackingUrl);
            }
            if (!this.errorUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(22, this.errorUrl);
            }
            if (this.maxViews != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(23, this.maxViews);
            }
            if (!this.placement.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(24, this.placement);
            }
            if (this.sequence != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(25, this.sequence);
            }
            if (!this.token.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(26, this.token);
            }
            if (!this.signature.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(27, this.signature);
            }
            if (!this.vendor.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(28, this.vendor);
            }
            if (!this.checksum.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(29, this.checksum);
            }
            // The returned size covers exactly the fields writeTo() emits, in the same order of
            // conditions.
            return size;
        }

    }
}
