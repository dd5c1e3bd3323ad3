/*
 * Defines protobuf nano messages that serialize an ad event, an optional location fix nested in
 * it, and repeated track metadata nested in the location. Each message follows one pattern.
 * clear() resets fields to defaults and sets cachedSize to -1. writeTo() emits fields in
 * field-number order and then delegates to UploadMessage.writeTo. computeSerializedSize() adds the
 * same fields' sizes to the superclass size. writeTo and computeSerializedSize must test the same
 * conditions, or the computed size will not match the bytes written. Optional strings are emitted
 * only when a setter has set their presence bit in flags.
 */
package com.obleno.sdk.analytics.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Classes nested in an interface are implicitly public and static, so they are created as
 * AdProtos.AdEvent2 and so on without any outer instance.
 */
public interface AdProtos {

    /**
     * Top-level event message with no presence flags. Every scalar field is written even when it
     * holds its cleared default, so a fresh instance still serializes fields 1 through 7; only
     * placement is optional and is omitted when null.
     */
    final class AdEvent2 extends UploadMessage {
        public String name;
        public boolean enabled;
        public String url;
        public String type;
        public int count;
        public String label;
        public long timestamp;
        /**
         * Nested location message written as field 8. Null means absent, and clear() resets it to
         * null rather than to an empty Placement.
         */
        public Placement placement;

        public AdEvent2() {
            clear();
        }

        /**
         * Resets every field to its default and returns this for chaining. Setting cachedSize to
         * -1 marks any previously computed size as stale after the fields change.
         */
        public AdEvent2 clear() {
            name = "";
            enabled = false;
            url = "";
            type = "";
            count = 0;
            label = "";
            timestamp = 0L;
            placement = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending field-number order, then lets UploadMessage append whatever
         * it writes; the order of these calls is the order of bytes on the wire.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, name);
            output.writeBool(2, enabled);
            output.writeString(3, url);
            output.writeString(4, type);
            output.writeInt32(5, count);
            output.writeString(6, label);
            output.writeInt64(7, timestamp);
            if (placement != null) {
                output.writeMessage(8, placement);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo term for term. It starts from the superclass size, then adds
         * tag-plus-value sizes for the same fields under the same conditions, so a null placement
         * contributes nothing here just as it writes nothing.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, name);
            size += CodedOutputByteBufferNano.computeBoolSize(2, enabled);
            size += CodedOutputByteBufferNano.computeStringSize(3, url);
            size += CodedOutputByteBufferNano.computeStringSize(4, type);
            size += CodedOutputByteBufferNano.computeInt32Size(5, count);
            size += CodedOutputByteBufferNano.computeStringSize(6, label);
            size += CodedOutputByteBufferNano.computeInt64Size(7, timestamp);
            if (placement != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, placement);
            }
            return size;
        }

    }

    /**
     * Location fix with six numeric fields that are written unconditionally, two optional fields
     * gated by bits in flags, and zero or more TrackMetadata entries written as repeated field 9.
     */
    final class Placement extends UploadMessage {
        public double latitude;
        public double longitude;
        public double altitude;
        public double accuracy;
        public long timestamp;
        public double speed;
        /**
         * Repeated field 9; clear() sets it to the shared zero-length array. A null array and null
         * elements are skipped by both writeTo and computeSerializedSize.
         */
        public TrackMetadata[] segments;
        /**
         * Presence bits: 0x1 gates heading (field 7) and 0x2 gates provider (field 8). clear()
         * zeroes it, so both optional fields are dropped until set again.
         */
        private int flags;
        private double heading;
        private String provider;

        public Placement() {
            clear();
        }

        public Placement clear() {
            flags = 0;
            latitude = 0.0D;
            longitude = 0.0D;
            altitude = 0.0D;
            accuracy = 0.0D;
            timestamp = 0L;
            speed = 0.0D;
            heading = 0.0D;
            provider = "";
            segments = TrackMetadata.emptyArray();
            cachedSize = -1;
            return this;
        }

        /**
         * Rejects null, stores the value and sets bit 0x2 so provider is written as field 8. An
         * empty string passed here is still written, unlike a cleared provider.
         */
        public Placement setProvider(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            provider = value;
            flags |= 2;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeDouble(1, latitude);
            output.writeDouble(2, longitude);
            output.writeDouble(3, altitude);
            output.writeDouble(4, accuracy);
            output.writeInt64(5, timestamp);
            output.writeDouble(6, speed);
            if ((flags & 0x1) != 0) {
                output.writeDouble(7, heading);
            }
            if ((flags & 0x2) != 0) {
                output.writeString(8, provider);
            }
            // Each non-null element is written as its own length-delimited field 9 entry, in array
            // order.
            if (segments != null && segments.length > 0) {
                for (int i = 0; i < segments.length; i++) {
                    TrackMetadata element = segments[i];
                    if (element != null) {
                        output.writeMessage(9, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeDoubleSize(1, latitude);
            size += CodedOutputByteBufferNano.computeDoubleSize(2, longitude);
            size += CodedOutputByteBufferNano.computeDoubleSize(3, altitude);
            size += CodedOutputByteBufferNano.computeDoubleSize(4, accuracy);
            size += CodedOutputByteBufferNano.computeInt64Size(5, timestamp);
            size += CodedOutputByteBufferNano.computeDoubleSize(6, speed);
            if ((flags & 0x1) != 0) {
                size += CodedOutputByteBufferNano.computeDoubleSize(7, heading);
            }
            if ((flags & 0x2) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(8, provider);
            }
            // Counts each non-null element with its own tag and length prefix, matching the
            // per-element writes in writeTo.
            if (segments != null && segments.length > 0) {
                for (int i = 0; i < segments.length; i++) {
                    TrackMetadata element = segments[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(9, element);
                    }
                }
            }
            return size;
        }

    }

    /**
     * Track description with twelve optional strings, each with one presence bit in flags (1
     * through 2048). It also has two repeated string fields, tags and keywords, which have no bits
     * and are written whenever they hold non-null elements.
     */
    final class TrackMetadata extends UploadMessage {
        /**
         * Zero-length array shared by every caller of emptyArray(), created on first use. It is
         * volatile so the unlocked first read in emptyArray() sees a fully published array.
         */
        private static volatile TrackMetadata[] cache;
        private String title;
        private String artist;
        private String album;
        private String genre;
        private String url;
        private String imageUrl;
        private String duration;
        private String isrc;
        private String label;
        private String year;
        public String[] tags;
        private String description;
        private String language;
        private int flags;
        public String[] keywords;

        public TrackMetadata() {
            clear();
        }

        /**
         * Returns one shared zero-length array, creating it at most once under the protobuf nano
         * library's shared lazy-init lock. The second null check inside the lock stops two threads
         * that both saw null from each creating an array. Placement.clear() uses it, so clearing
         * does not allocate.
         */
        public static TrackMetadata[] emptyArray() {
            if (cache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (cache == null) {
                        cache = new TrackMetadata[0];
                    }
                }
            }
            return cache;
        }

        /**
         * Setters share one pattern: null throws NullPointerException, the value is stored and the
         * field's bit is set, so the field is written even if the value is empty. For example
         * setTitle("") sets bit 1 and writes field 1 as a zero-length string, while a cleared
         * title writes nothing.
         */
        public TrackMetadata setTitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            title = value;
            flags |= 1;
            return this;
        }

        /**
         * Field numbers run 1 to 5, then 7 to 15. Each string is written only when its bit is set,
         * and the repeated fields emit one field 12 or field 15 entry per non-null element,
         * skipping nulls.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            if ((flags & 1) != 0) {
                output.writeString(1, title);
            }
            if ((flags & 2) != 0) {
                output.writeString(2, artist);
            }
            if ((flags & 4) != 0) {
                output.writeString(3, album);
            }
            if ((flags & 8) != 0) {
                output.writeString(4, genre);
            }
            if ((flags & 16) != 0) {
                output.writeString(5, url);
            }
            if ((flags & 32) != 0) {
                output.writeString(7, imageUrl);
            }
            if ((flags & 64) != 0) {
                output.writeString(8, duration);
            }
            if ((flags & 128) != 0) {
                output.writeString(9, isrc);
            }
            if ((flags & 256) != 0) {
                output.writeString(10, label);
            }
            if ((flags & 512) != 0) {
                output.writeString(11, year);
            }
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    String element = tags[i];
                    if (element != null) {
                        output.writeString(12, element);
                    }
                }
            }
            if ((flags & 1024) != 0) {
                output.writeString(13, description);
            }
            if ((flags & 2048) != 0) {
                output.writeString(14, language);
            }
            if (keywords != null && keywords.length > 0) {
                for (int i = 0; i < keywords.length; i++) {
                    String element = keywords[i];
                    if (element != null) {
                        output.writeString(15, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if ((flags & 1) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(1, title);
            }
            if ((flags & 2) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(2, artist);
            }
            if ((flags & 4) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(3, album);
            }
            if ((flags & 8) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(4, genre);
            }
            if ((flags & 16) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(5, url);
            }
            if ((flags & 32) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(7, imageUrl);
            }
            if ((flags & 64) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(8, duration);
            }
            if ((flags & 128) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(9, isrc);
            }
            if ((flags & 256) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(10, label);
            }
            if ((flags & 512) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(11, year);
            }
            // Sums each non-null element's length-prefixed size without a tag, then adds one byte
            // per element for the tag. Field 12 with wire type 2 encodes as 12*8+2 = 98, which
            // fits in one varint byte. Tags "a" and "bc" give (1+1)+(1+2)+2 = 7 bytes.
            if (tags != null && tags.length > 0) {
                int strSize = 0;
                int occurrences = 0;
                for (int i = 0; i < tags.length; i++) {
                    String element = tags[i];
                    if (element != null) {
                        occurrences++;
                        strSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += strSize + occurrences * 1;
            }
            if ((flags & 1024) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(13, description);
            }
            if ((flags & 2048) != 0) {
                size += CodedOutputByteBufferNano.computeStringSize(14, language);
            }
            // Uses the same one-byte-tag sum for field 15: 15*8+2 = 122, still below 128, so each
            // keyword's tag takes one byte. A field number of 16 or more would need two tag bytes
            // and would no longer match this sum.
            if (keywords != null && keywords.length > 0) {
                int strSize = 0;
                int occurrences = 0;
                for (int i = 0; i < keywords.length; i++) {
                    String element = keywords[i];
                    if (element != null) {
                        occurrences++;
                        strSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += strSize + occurrences * 1;
            }
            return size;
        }

        public TrackMetadata setArtist(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            artist = value;
            flags |= 2;
            return this;
        }

        /**
         * Resets all twelve strings to empty, both repeated fields to the library's shared empty
         * string array, and every presence bit to zero. A cleared instance therefore writes
         * nothing beyond what UploadMessage adds.
         */
        public TrackMetadata clear() {
            flags = 0;
            title = "";
            artist = "";
            album = "";
            genre = "";
            url = "";
            imageUrl = "";
            duration = "";
            isrc = "";
            label = "";
            year = "";
            tags = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
            description = "";
            language = "";
            keywords = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        public TrackMetadata setAlbum(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            album = value;
            flags |= 4;
            return this;
        }

        public TrackMetadata setGenre(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            genre = value;
            flags |= 8;
            return this;
        }

        public TrackMetadata setUrl(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            url = value;
            flags |= 16;
            return this;
        }

        public TrackMetadata setImageUrl(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            imageUrl = value;
            flags |= 32;
            return this;
        }

        public TrackMetadata setDuration(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            duration = value;
            flags |= 64;
            return this;
        }

        public TrackMetadata setIsrc(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            isrc = value;
            flags |= 128;
            return this;
        }

        public TrackMetadata setLabel(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            label = value;
            flags |= 256;
            return this;
        }

        public TrackMetadata setYear(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            year = value;
            flags |= 512;
            return this;
        }

    }
}
