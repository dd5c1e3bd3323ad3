/*
 * Defines upload message types serialized with the nano protobuf runtime: an event record that
 * nests timing, device details, a key/value pair and messages from AdEvents, plus repeated metric
 * and tag entries. Each type resets its fields in clear(), which its constructor calls, so a new
 * instance starts from empty strings, zeros, null sub-messages and shared empty arrays. Scalar
 * fields with setters record that they were set in a private bit mask. writeTo and
 * computeSerializedSize consult that mask, the null checks and the array contents in the same
 * order, so the computed size matches the bytes written. Fields without presence tracking are
 * written on every call, even when they hold defaults.
 */
package com.obleno.sdk.analytics.proto;

public interface AdEvents2 {

    /**
     * Event record with fields 1 through 28, in four groups. Seven scalars are always emitted.
     * Twelve scalars are emitted only when their presence bit is set. Seven nested messages are
     * emitted only when non-null. Two repeated message lists follow. Nested messages are held by
     * reference, so changing one after assigning it changes what this record serializes.
     */
    final class EventMessage extends UploadMessage {

        /**
         * Fields 1 to 7 are written on every writeTo call, so an empty name still costs two bytes:
         * one tag byte and one length byte of zero.
         */
        public String name;
        public boolean enabled;
        public String type;
        public String path;
        public int code;
        public String message;
        public long time;
        /**
         * These three are private and reach the wire only when bits 0x1, 0x2 and 0x4 of presence
         * are set; setTitle and setSubtitle set the first two.
         */
        private String title;
        private String subtitle;
        private String description;
        /**
         * A null sub-message means absent: writeTo and computeSerializedSize both skip it, which
         * is why clear() sets each of these to null.
         */
        public Timing timing;
        public com.obleno.sdk.analytics.proto.AdEvents.Measurement info;
        public com.obleno.sdk.analytics.proto.AdEvents.Attributes user;
        public com.obleno.sdk.analytics.proto.AdEvents.Device metric;
        public KeyValue session;

        public DeviceInfo detail;

        /**
         * Level, url, count and the private strings below are emitted only when their presence bit
         * is set, so an explicitly set zero or empty value is distinguishable on the wire from an
         * unset one.
         */
        private double level;
        private String url;
        public com.obleno.sdk.analytics.proto.AdEvents.Score context;
        private int count;
        private String author;
        private String category;

        private String language;

        private String region;
        private String deviceId;
        private String sessionId;

        /**
         * Repeated fields 27 and 28. Each non-null element becomes its own tagged entry, and null
         * entries in the arrays are skipped rather than failing.
         */
        public Metric[] metricList;
        public Tag[] tags;

        /**
         * Without clear() the string fields would start as null rather than empty, and the arrays
         * would be null.
         */
        public EventMessage() {
            super();
            clear();
        }

        /**
         * Resets the record for reuse and returns it for chaining. Presence is zeroed so no
         * optional field stays marked. cachedSize is set to -1 so a size computed before the reset
         * is not reused.
         */
        public EventMessage clear() {
            presence = 0;
            name = "";
            enabled = false;
            type = "";
            path = "";
            code = 0;
            message = "";
            time = 0L;
            title = "";
            subtitle = "";
            description = "";
            timing = null;
            info = null;
            user = null;
            metric = null;
            session = null;
            detail = null;
            level = 0.0;
            url = "";
            context = null;
            count = 0;
            author = "";
            category = "";
            language = "";
            region = "";
            deviceId = "";
            sessionId = "";
            // Both lists get the class-wide zero-length array from emptyArray(), so clearing
            // allocates nothing; to add entries, assign a new array rather than expecting to fill
            // this one.
            metricList = Metric.emptyArray();
            tags = Tag.emptyArray();
            cachedSize = -1;
            return this;
        }

        /**
         * setLevel sets bit 0x8 even for 0.0. Field 17 then costs ten bytes: a two-byte tag, since
         * field numbers above 15 need two tag bytes, plus eight fixed bytes.
         */
        public EventMessage setLevel(double value) {
            level = value;
            presence |= 0x8;
            return this;
        }

        /**
         * setCount(0) still marks bit 0x20, so field 20 is written as a two-byte tag plus a
         * one-byte varint, three bytes in all. A negative count takes a ten-byte varint instead.
         */
        public EventMessage setCount(int value) {
            count = value;
            presence |= 0x20;
            return this;
        }

        /**
         * Null is rejected here, and clear() assigns an empty string, so title never holds null
         * when writeTo serializes it.
         */
        public EventMessage setTitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            title = value;
            presence |= 0x1;
            return this;
        }

        /**
         * Writes fields in ascending number order: first the seven unconditional scalars, then
         * each optional field behind its presence bit or null check, then every non-null list
         * element, and last the superclass output. Any change to a condition here must be mirrored
         * in computeSerializedSize, or the size computed in advance will not match the bytes
         * written.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, name);
            output.writeBool(2, enabled);
            output.writeString(3, type);
            output.writeString(4, path);
            output.writeInt32(5, code);
            output.writeString(6, message);
            output.writeInt64(7, time);
            // Each presence test below reads one bit of the mask, from 0x1 for title through 0x800
            // for sessionId, in field order.
            if ((presence & 0x1) != 0) {
                output.writeString(8, title);
            }
            if ((presence & 0x2) != 0) {
                output.writeString(9, subtitle);
            }
            if ((presence & 0x4) != 0) {
                output.writeString(10, description);
            }
            // writeMessage emits the tag, the nested message's size and then its bytes, so even an
            // empty Timing adds at least a tag byte and a length byte.
            if (timing != null) {
                output.writeMessage(11, timing);
            }
            if (info != null) {
                output.writeMessage(12, info);
            }
            if (user != null) {
                output.writeMessage(13, user);
            }
            if (metric != null) {
                output.writeMessage(14, metric);
            }
            if (session != null) {
                output.writeMessage(15, session);
            }
            if (detail != null) {
                output.writeMessage(16, detail);
            }
            if ((presence & 0x8) != 0) {
                output.writeDouble(17, level);
            }
            if ((presence & 0x10) != 0) {
                output.writeString(18, url);
            }
            if (context != null) {
                output.writeMessage(19, context);
            }
            if ((presence & 0x20) != 0) {
                output.writeInt32(20, count);
            }
            if ((presence & 0x40) != 0) {
                output.writeString(21, author);
            }
            if ((presence & 0x80) != 0) {
                output.writeString(22, category);
            }
            if ((presence & 0x100) != 0) {
                output.writeString(23, language);
            }
            if ((presence & 0x200) != 0) {
                output.writeString(24, region);
            }
            if ((presence & 0x400) != 0) {
                output.writeString(25, deviceId);
            }
            if ((presence & 0x800) != 0) {
                output.writeString(26, sessionId);
            }
            // The length check skips the loop for the shared empty array. A list of three Metrics
            // with one null entry emits two field-27 entries.
            if (metricList != null && metricList.length > 0) {
                for (int i = 0; i < metricList.length; i++) {
                    Metric element = metricList[i];
                    if (element != null) {
                        output.writeMessage(27, element);
                    }
                }
            }
            // Tags follow the same rule under field 28, after all Metric entries, so the two lists
            // are never interleaved.
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    Tag element = tags[i];
                    if (element != null) {
                        output.writeMessage(28, element);
                    }
                }
            }
            // The superclass writes its own data after all of this class's fields.
            super.writeTo(output);
        }

        /**
         * Sums the encoded size of exactly the fields writeTo emits, starting from the superclass
         * amount; each guard must stay identical to the matching one in writeTo.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // For a freshly cleared record, fields 1 to 7 add two bytes each, fourteen in total:
            // one tag byte and a one-byte length or zero varint.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, name);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(2, enabled);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, type);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, path);
            // A negative code is sign-extended to a ten-byte varint, making this entry eleven
            // bytes.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(5, code);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, message);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(7, time);
            if ((presence & 0x1) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8, title);
            }
            if ((presence & 0x2) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(9, subtitle);
            }
            if ((presence & 0x4) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(10, description);
            }
            if (timing != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(11, timing);
            }
            if (info != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(12, info);
            }
            if (user != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(13, user);
            }
            if (metric != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(14, metric);
            }
            if (session != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(15, session);
            }
            if (detail != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(16, detail);
            }
            // Double fields are fixed-width, so this adds ten bytes whatever value level holds.
            if ((presence & 0x8) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeDoubleSize(17, level);
            }
            if ((presence & 0x10) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(18, url);
            }
            if (context != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(19, context);
            }
            if ((presence & 0x20) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(20, count);
            }
            if ((presence & 0x40) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(21, author);
            }
            if ((presence & 0x80) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(22, category);
            }
            if ((presence & 0x100) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(23, language);
            }
            if ((presence & 0x200) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(24, region);
            }
            if ((presence & 0x400) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(25, deviceId);
            }
            if ((presence & 0x800) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(26, sessionId);
            }
            // Each element is sized separately with its own tag and length prefix, matching the
            // per-element writes in writeTo.
            if (metricList != null && metricList.length > 0) {
                for (int i = 0; i < metricList.length; i++) {
                    Metric element = metricList[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(27, element);
                    }
                }
            }
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    Tag element = tags[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(28, element);
                    }
                }
            }
            return size;
        }

        /**
         * Sets subtitle and bit 0x2; like setTitle, it throws NullPointerException on null and
         * returns this for chaining.
         */
        public EventMessage setSubtitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            subtitle = value;
            presence |= 0x2;
            return this;
        }

        /**
         * Sets url and bit 0x10 so field 18 is written even when empty. An empty url then costs
         * three bytes: a two-byte tag and a zero length.
         */
        public EventMessage setUrl(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            url = value;
            presence |= 0x10;
            return this;
        }

        /**
         * Author, category, language, region, deviceId and sessionId follow the same pattern with
         * bits 0x40 through 0x800.
         */
        public EventMessage setAuthor(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            author = value;
            presence |= 0x40;
            return this;
        }

        public EventMessage setCategory(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            category = value;
            presence |= 0x80;
            return this;
        }

        public EventMessage setLanguage(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            language = value;
            presence |= 0x100;
            return this;
        }

        public EventMessage setRegion(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            region = value;
            presence |= 0x200;
            return this;
        }

        public EventMessage setDeviceId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            deviceId = value;
            presence |= 0x400;
            return this;
        }

        public EventMessage setSessionId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            sessionId = value;
            presence |= 0x800;
            return this;
        }

        /**
         * Bit mask of which private optional scalars were set: 0x1 title, 0x2 subtitle, 0x4
         * description, 0x8 level, 0x10 url, 0x20 count, 0x40 author, 0x80 category, 0x100
         * language, 0x200 region, 0x400 deviceId, 0x800 sessionId.
         */
        private int presence;
    }

    /**
     * Four int64 fields, each written only when its bit is set, so a new Timing serializes none of
     * its own fields until a setter is called.
     */
    final class Timing extends UploadMessage {

        public Timing() {
            super();
            clear();
        }

        /**
         * Zeroes presence along with the values, so setter calls made before clear() no longer
         * count.
         */
        public Timing clear() {
            presence = 0;
            timestamp = 0L;
            duration = 0L;
            offset = 0L;
            latency = 0L;
            cachedSize = -1;
            return this;
        }

        /**
         * setTimestamp(0) still sets bit 0x1, and field 1 then costs two bytes. A negative value
         * takes ten varint bytes plus the tag.
         */
        public Timing setTimestamp(long value) {
            timestamp = value;
            presence |= 0x1;
            return this;
        }

        /**
         * Writes fields 1 to 4 in order, guarded by bits 0x1, 0x2, 0x4 and 0x8, then the
         * superclass output.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if ((presence & 0x1) != 0) {
                output.writeInt64(1, timestamp);
            }
            if ((presence & 0x2) != 0) {
                output.writeInt64(2, duration);
            }
            if ((presence & 0x4) != 0) {
                output.writeInt64(3, offset);
            }
            if ((presence & 0x8) != 0) {
                output.writeInt64(4, latency);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo: a field counts only under the same presence bit that makes writeTo emit
         * it.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if ((presence & 0x1) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            }
            if ((presence & 0x2) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, duration);
            }
            if ((presence & 0x4) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, offset);
            }
            if ((presence & 0x8) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, latency);
            }
            return size;
        }

        public Timing setDuration(long value) {
            duration = value;
            presence |= 0x2;
            return this;
        }

        public Timing setOffset(long value) {
            offset = value;
            presence |= 0x4;
            return this;
        }

        public Timing setLatency(long value) {
            latency = value;
            presence |= 0x8;
            return this;
        }

        /**
         * Bits are 0x1 timestamp, 0x2 duration, 0x4 offset and 0x8 latency. The values are
         * private, so the setters are the only way to mark them.
         */
        private int presence;
        private long timestamp;
        private long duration;
        private long offset;
        private long latency;
    }

    /**
     * Device description whose six fields are written on every call without presence tracking, so
     * empty strings and a zero density each still take two bytes.
     */
    final class DeviceInfo extends UploadMessage {

        public String model;
        public String osVersion;
        public String manufacturer;
        public String appVersion;
        public int screenDensity;
        public String locale;

        public DeviceInfo() {
            super();
            clear();
        }

        /**
         * Resets all six fields; there is no presence mask to clear.
         */
        public DeviceInfo clear() {
            model = "";
            osVersion = "";
            manufacturer = "";
            appVersion = "";
            screenDensity = 0;
            locale = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Field order and the set of fields written here must match computeSerializedSize below.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, model);
            output.writeString(2, osVersion);
            output.writeString(3, manufacturer);
            output.writeString(4, appVersion);
            output.writeInt32(5, screenDensity);
            output.writeString(6, locale);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, model);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, osVersion);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, manufacturer);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, appVersion);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(5, screenDensity);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, locale);
            return size;
        }
    }

    /**
     * String pair written as fields 1 and 2 on every call; an all-empty pair still serializes to
     * four bytes of its own.
     */
    final class KeyValue extends UploadMessage {

        public String key;
        public String value;

        public KeyValue() {
            super();
            clear();
        }

        public KeyValue clear() {
            key = "";
            value = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, key);
            output.writeString(2, value);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, key);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, value);
            return size;
        }
    }

    /**
     * Metric entry used in EventMessage field 27. Most fields are always written. Unit and four
     * private ints are written only when their presence bits are set.
     */
    final class Metric extends UploadMessage {

        public int kind;
        public boolean valid;
        public String label;
        public String source;
        public int weight;
        public double minValue;
        public double maxValue;
        public int bucket;

        public double ratio;
        /**
         * Private ints written as fields 11 to 14 only under bits 0x2, 0x4, 0x8 and 0x10;
         * setStart, setEnd, setStep and setLimit are what set those bits.
         */
        private int start;
        private int end;
        private int step;
        private int limit;
        public Metric() {
            super();
            clear();
        }

        /**
         * Returns one zero-length array shared by all callers, created on first use. The unlocked
         * check makes later calls cheap. The second check, under the library's lazy-init lock,
         * stops two threads from both creating one. Sharing is harmless because a zero-length
         * array has no slots to modify.
         */
        public static Metric[] emptyArray() {
            if (cache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (cache == null) {
                        cache = new Metric[0];
                    }
                }
            }
            return cache;
        }

        public Metric setStart(int value) {
            start = value;
            presence |= 0x2;
            return this;
        }

        /**
         * Rejects null and sets bit 0x1, which places field 2 between the always-written fields 1
         * and 3.
         */
        public Metric setUnit(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            unit = value;
            presence |= 0x1;
            return this;
        }

        /**
         * Fields go out in number order, with unit at 2 and the optional ints last; a Metric with
         * no bits set still writes fields 1 and 3 to 10.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeInt32(1, kind);
            if ((presence & 0x1) != 0) {
                output.writeString(2, unit);
            }
            output.writeBool(3, valid);
            output.writeString(4, label);
            output.writeString(5, source);
            output.writeInt32(6, weight);
            output.writeDouble(7, minValue);
            output.writeDouble(8, maxValue);
            output.writeInt32(9, bucket);
            output.writeDouble(10, ratio);
            if ((presence & 0x2) != 0) {
                output.writeInt32(11, start);
            }
            if ((presence & 0x4) != 0) {
                output.writeInt32(12, end);
            }
            if ((presence & 0x8) != 0) {
                output.writeInt32(13, step);
            }
            if ((presence & 0x10) != 0) {
                output.writeInt32(14, limit);
            }
            super.writeTo(output);
        }

        /**
         * Uses the same guards as writeTo. For a cleared Metric its own fields come to 39 bytes
         * plus the superclass amount: six two-byte fields and three nine-byte doubles.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, kind);
            if ((presence & 0x1) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, unit);
            }
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(3, valid);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, label);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, source);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6, weight);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeDoubleSize(7, minValue);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeDoubleSize(8, maxValue);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(9, bucket);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeDoubleSize(10, ratio);
            if ((presence & 0x2) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(11, start);
            }
            if ((presence & 0x4) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(12, end);
            }
            if ((presence & 0x8) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(13, step);
            }
            if ((presence & 0x10) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(14, limit);
            }
            return size;
        }

        public Metric setEnd(int value) {
            end = value;
            presence |= 0x4;
            return this;
        }

        /**
         * Resets every field, including unit and presence, so no optional field is emitted until
         * its setter runs again.
         */
        public Metric clear() {
            presence = 0;
            kind = 0;
            unit = "";
            valid = false;
            label = "";
            source = "";
            weight = 0;
            minValue = 0.0;
            maxValue = 0.0;
            bucket = 0;
            ratio = 0.0;
            start = 0;
            end = 0;
            step = 0;
            limit = 0;
            cachedSize = -1;
            return this;
        }

        public Metric setStep(int value) {
            step = value;
            presence |= 0x8;
            return this;
        }

        public Metric setLimit(int value) {
            limit = value;
            presence |= 0x10;
            return this;
        }

        /**
         * Class-wide cache for emptyArray(); volatile so the double-checked read sees a fully
         * built array.
         */
        private static volatile Metric[] cache;
        private int presence;
        /**
         * Private and only serialized under bit 0x1 of presence.
         */
        private String unit;
    }

    /**
     * Named entry for EventMessage field 28: name is always written, enabled only under bit 0x1 of
     * presence.
     */
    final class Tag extends UploadMessage {

        public String name;

        public Tag() {
            super();
            clear();
        }

        /**
         * Same lazily created, shared zero-length array as Metric.emptyArray(), under the same
         * lock.
         */
        public static Tag[] emptyArray() {
            if (cache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (cache == null) {
                        cache = new Tag[0];
                    }
                }
            }
            return cache;
        }

        /**
         * A Tag with an empty name and no presence bit writes two bytes of its own.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, name);
            if ((presence & 0x1) != 0) {
                output.writeBool(2, enabled);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, name);
            if ((presence & 0x1) != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(2, enabled);
            }
            return size;
        }

        /**
         * Zeroes presence, so enabled is left out of the output until the bit is set again.
         */
        public Tag clear() {
            presence = 0;
            name = "";
            enabled = false;
            cachedSize = -1;
            return this;
        }

        private static volatile Tag[] cache;
        private int presence;
        private boolean enabled;
    }
}
