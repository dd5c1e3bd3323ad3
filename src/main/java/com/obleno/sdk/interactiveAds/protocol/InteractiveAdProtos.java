package com.obleno.sdk.interactiveAds.protocol;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;

public interface InteractiveAdProtos {
    final class MetricsBatch extends b_2 {
        public MetricsEvent[] events;
        public MetricsEvent[] summaries;
        public static final class MetricsEvent extends b_2 {
            private static volatile MetricsEvent[] cache;
            public int eventType;
            public boolean active;
            public long timestampMillis;
            public double valueA;
            public double valueB;
            public double valueC;
            // Shared empty array, created lazily under the library's lock.
            public static MetricsEvent[] emptyArray() {
                if (cache == null) {
                    synchronized (a_2.c) {
                        if (cache == null) {
                            cache = new MetricsEvent[0];
                        }
                    }
                }
                return cache;
            }
            public MetricsEvent() {
                clear();
            }
            @Override
            public void a(CodedOutputByteBufferNano output)
                    throws CodedOutputByteBufferNano.OutOfSpaceException {
                // Each field is skipped when it holds its clear() value. The tests here must match
                // the ones in b() field for field, or the computed size will disagree with what is
                // written.
                if (this.eventType != 0) {
                    output.a(1, this.eventType);
                }
                if (this.active != false) {
                    output.a(2, this.active);
                }
                if (this.timestampMillis != 0L) {
                    output.a(3, this.timestampMillis);
                }
                // The bit comparison treats -0.0 as nonzero, so a negative zero is still written
                // while only positive 0.0 is skipped. NaN is also written. Keep this test
                // identical in b() so the size matches the bytes.
                if (java.lang.Double.doubleToLongBits(this.valueA)
                        != java.lang.Double.doubleToLongBits(0)) {
                    output.a(4, this.valueA);
                }
                if (java.lang.Double.doubleToLongBits(this.valueB)
                        != java.lang.Double.doubleToLongBits(0)) {
                    output.a(5, this.valueB);
                }
                if (java.lang.Double.doubleToLongBits(this.valueC)
                        != java.lang.Double.doubleToLongBits(0)) {
                    output.a(6, this.valueC);
                }
                // The superclass output comes after all declared fields.
                super.a(output);
            }
            @Override
            protected int b() {
                // The size starts from the superclass's count, then adds each field under the same
                // condition a() uses to write it.
                int size = super.b();
                if (this.eventType != 0) {
                    size += CodedOutputByteBufferNano
                            .b(1, this.eventType);
                }
                if (this.active != false) {
                    size += CodedOutputByteBufferNano
                            .b(2, this.active);
                }
                if (this.timestampMillis != 0L) {
                    size += CodedOutputByteBufferNano
                            .b(3, this.timestampMillis);
                }
                if (java.lang.Double.doubleToLongBits(this.valueA)
                        != java.lang.Double.doubleToLongBits(0)) {
                    size += CodedOutputByteBufferNano
                            .b(4, this.valueA);
                }
                if (java.lang.Double.doubleToLongBits(this.valueB)
                        != java.lang.Double.doubleToLongBits(0)) {
                    size += CodedOutputByteBufferNano
                            .b(5, this.valueB);
                }
                if (java.lang.Double.doubleToLongBits(this.valueC)
                        != java.lang.Double.doubleToLongBits(0)) {
                    size += CodedOutputByteBufferNano
                            .b(6, this.valueC);
                }
                return size;
            }
            public MetricsEvent clear() {
                this.eventType = 0;
                this.active = false;
                this.timestampMillis = 0L;
                this.valueA = 0;
                this.valueB = 0;
                this.valueC = 0;
                // clear() sets D back to -1 after every field reset. The same step appears in each
                // clear() in this file.
                D = -1;
                return this;
            }

        }
        public MetricsBatch() {
            clear();
        }
        public MetricsBatch clear() {
            // Both arrays start as the shared empty array, not null. The write and size loops
            // still accept null and treat it like empty.
            this.events = MetricsEvent.emptyArray();
            this.summaries = MetricsEvent.emptyArray();
            D = -1;
            return this;
        }
        @Override
        public void a(CodedOutputByteBufferNano output)
                throws CodedOutputByteBufferNano.OutOfSpaceException {
            // Null elements are skipped one by one, so an array with gaps still serialises its
            // non-null entries in index order.
            if (this.events != null && this.events.length > 0) {
                // Every element is written with field number 1. Order in the array is the order on
                // the wire.
                for (int i = 0; i < this.events.length; i++) {
                    MetricsEvent element = this.events[i];
                    if (element != null) {
                        output.a(1, element);
                    }
                }
            }
            // Summaries use field number 2 and are always written after all events.
            if (this.summaries != null && this.summaries.length > 0) {
                for (int i = 0; i < this.summaries.length; i++) {
                    MetricsEvent element = this.summaries[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            super.a(output);
        }
        @Override
        protected int b() {
            int size = super.b();
            // This loop must skip the same null elements as a(), or the size will not match.
            if (this.events != null && this.events.length > 0) {
                for (int i = 0; i < this.events.length; i++) {
                    MetricsEvent element = this.events[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .b(1, element);
                    }
                }
            }
            if (this.summaries != null && this.summaries.length > 0) {
                for (int i = 0; i < this.summaries.length; i++) {
                    MetricsEvent element = this.summaries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .b(2, element);
                    }
                }
            }
            return size;
        }

    }
    final class AdDescriptor extends b_2 {
        public String signature;
        public String vendor;
        public String checksum;
        public int adType;
        public String adId;
        public String campaignId;
        public String advertiserId;
        public AdKeyValue[] extras;
        public String title;
        public String description;
        public String callToAction;
        public boolean skippable;
        public String clickUrl;
        public String impressionUrl;
        public AdAsset[] assets;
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

        public static final class AdAsset extends b_2 {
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
                    synchronized (a_2.c) {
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
            public void a(CodedOutputByteBufferNano output)
                    throws CodedOutputByteBufferNano.OutOfSpaceException {
                // equals("") throws NullPointerException if a string field is null. clear() sets
                // every string to "", so assigning null to any of them breaks both a() and b().
                if (!this.url.equals("")) {
                    output.a(1, this.url);
                }
                if (this.streaming != false) {
                    output.a(2, this.streaming);
                }
                if (!this.mimeType.equals("")) {
                    output.a(3, this.mimeType);
                }
                if (this.bitrate != 0) {
                    output.a(4, this.bitrate);
                }
                if (!this.codec.equals("")) {
                    output.a(5, this.codec);
                }
                if (this.width != 0) {
                    output.a(6, this.width);
                }
                // Float fields use the same bit test as doubles. -0.0f and NaN count as present.
                if (Float.floatToIntBits(this.scale)
                        != Float.floatToIntBits(0)) {
                    output.a(7, this.scale);
                }
                if (Float.floatToIntBits(this.aspect)
                        != Float.floatToIntBits(0)) {
                    output.a(8, this.aspect);
                }
                if (this.height != 0) {
                    output.a(9, this.height);
                }
                if (this.frameRate != 0) {
                    output.a(10, this.frameRate);
                }
                if (Float.floatToIntBits(this.volume)
                        != Float.floatToIntBits(0)) {
                    output.a(11, this.volume);
                }
                if (this.startOffset != 0) {
                    output.a(12, this.startOffset);
                }
                if (this.endOffset != 0) {
                    output.a(13, this.endOffset);
                }
                if (this.loops != 0) {
                    output.a(14, this.loops);
                }
                super.a(output);
            }
            @Override
            protected int b() {
                int size = super.b();
                // Size terms follow the same order and conditions as a(), from field 1 to field
                // 14.
                if (!this.url.equals("")) {
                    size += CodedOutputByteBufferNano
                            .b(1, this.url);
                }
                if (this.streaming != false) {
                    size += CodedOutputByteBufferNano
                            .b(2, this.streaming);
                }
                if (!this.mimeType.equals("")) {
                    size += CodedOutputByteBufferNano
                            .b(3, this.mimeType);
                }
                if (this.bitrate != 0) {
                    size += CodedOutputByteBufferNano
                            .b(4, this.bitrate);
                }
                if (!this.codec.equals("")) {
                    size += CodedOutputByteBufferNano
                            .b(5, this.codec);
                }
                if (this.width != 0) {
                    size += CodedOutputByteBufferNano
                            .b(6, this.width);
                }
                if (Float.floatToIntBits(this.scale)
                        != Float.floatToIntBits(0)) {
                    size += CodedOutputByteBufferNano
                            .b(7, this.scale);
                }
                if (Float.floatToIntBits(this.aspect)
                        != Float.floatToIntBits(0)) {
                    size += CodedOutputByteBufferNano
                            .b(8, this.aspect);
                }
                if (this.height != 0) {
                    size += CodedOutputByteBufferNano
                            .b(9, this.height);
                }
                if (this.frameRate != 0) {
                    size += CodedOutputByteBufferNano
                            .b(10, this.frameRate);
                }
                if (Float.floatToIntBits(this.volume)
                        != Float.floatToIntBits(0)) {
                    size += CodedOutputByteBufferNano
                            .b(11, this.volume);
                }
                if (this.startOffset != 0) {
                    size += CodedOutputByteBufferNano
                            .b(12, this.startOffset);
                }
                if (this.endOffset != 0) {
                    size += CodedOutputByteBufferNano
                            .b(13, this.endOffset);
                }
                if (this.loops != 0) {
                    size += CodedOutputByteBufferNano
                            .b(14, this.loops);
                }
                return size;
            }
            public AdAsset clear() {
                // These defaults are exactly the values a() and b() treat as absent. Changing one
                // here changes what gets omitted.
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
                D = -1;
                return this;
            }

        }
        public static final class AdKeyValue extends b_2 {
            private static volatile AdKeyValue[] cache;
            public String key;
            public String value;
            // Shared empty array, created lazily under the library's lock.
            public static AdKeyValue[] emptyArray() {
                if (cache == null) {
                    synchronized (a_2.c) {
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
            public void a(CodedOutputByteBufferNano output)
                    throws CodedOutputByteBufferNano.OutOfSpaceException {
                // An empty key or value is omitted. An entry with both empty contributes only what
                // the superclass writes.
                if (!this.key.equals("")) {
                    output.a(1, this.key);
                }
                if (!this.value.equals("")) {
                    output.a(2, this.value);
                }
                super.a(output);
            }
            @Override
            protected int b() {
                int size = super.b();
                // The string checks must match a(). A null key or value throws here as well.
                if (!this.key.equals("")) {
                    size += CodedOutputByteBufferNano
                            .b(1, this.key);
                }
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano
                            .b(2, this.value);
                }
                return size;
            }
            public AdKeyValue clear() {
                this.key = "";
                this.value = "";
                D = -1;
                return this;
            }

        }
        public AdDescriptor() {
            clear();
        }
        /**
         * Fields are reset in declaration order except signature, vendor and checksum, which come
         * last. Their field numbers 27 to 29 follow token at 26.
         */
        public AdDescriptor clear() {
            this.adType = 0;
            this.adId = "";
            this.campaignId = "";
            this.advertiserId = "";
            // Both repeated fields start as shared empty arrays, so a new descriptor writes no
            // extras or assets.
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
            D = -1;
            return this;
        }
        @Override
        public void a(CodedOutputByteBufferNano output)
                throws CodedOutputByteBufferNano.OutOfSpaceException {
            // Field 1 is always written, even when zero.
            output.a(1, this.adType);
            if (!this.adId.equals("")) {
                output.a(2, this.adId);
            }
            if (!this.campaignId.equals("")) {
                output.a(3, this.campaignId);
            }
            if (!this.advertiserId.equals("")) {
                output.a(4, this.advertiserId);
            }
            // Extras go out as repeated field 5, one entry per non-null element. A null array is
            // handled like an empty one.
            if (this.extras != null && this.extras.length > 0) {
                for (int i = 0; i < this.extras.length; i++) {
                    AdKeyValue element = this.extras[i];
                    if (element != null) {
                        output.a(5, element);
                    }
                }
            }
            if (!this.title.equals("")) {
                output.a(6, this.title);
            }
            if (!this.description.equals("")) {
                output.a(7, this.description);
            }
            if (!this.callToAction.equals("")) {
                output.a(8, this.callToAction);
            }
            if (this.skippable != false) {
                output.a(9, this.skippable);
            }
            if (!this.clickUrl.equals("")) {
                output.a(10, this.clickUrl);
            }
            if (!this.impressionUrl.equals("")) {
                output.a(11, this.impressionUrl);
            }
            // Assets are repeated field 12. Null elements are dropped, and the remaining ones keep
            // their array order.
            if (this.assets != null && this.assets.length > 0) {
                for (int i = 0; i < this.assets.length; i++) {
                    AdAsset element = this.assets[i];
                    if (element != null) {
                        output.a(12, element);
                    }
                }
            }
            // duration is a float. -0.0f and NaN pass this test and get written.
            if (Float.floatToIntBits(this.duration)
                    != Float.floatToIntBits(0)) {
                output.a(13, this.duration);
            }
            if (!this.format.equals("")) {
                output.a(14, this.format);
            }
            if (this.priority != 0) {
                output.a(15, this.priority);
            }
            if (!this.language.equals("")) {
                output.a(16, this.language);
            }
            if (!this.region.equals("")) {
                output.a(17, this.region);
            }
            if (this.autoplay != false) {
                output.a(18, this.autoplay);
            }
            if (!this.creativeUrl.equals("")) {
                output.a(19, this.creativeUrl);
            }
            if (!this.landingUrl.equals("")) {
                output.a(20, this.landingUrl);
            }
            if (!this.trackingUrl.equals("")) {
                output.a(21, this.trackingUrl);
            }
            if (!this.errorUrl.equals("")) {
                output.a(22, this.errorUrl);
            }
            if (this.maxViews != 0) {
                output.a(23, this.maxViews);
            }
            if (!this.placement.equals("")) {
                output.a(24, this.placement);
            }
            if (this.sequence != 0) {
                output.a(25, this.sequence);
            }
            if (!this.token.equals("")) {
                output.a(26, this.token);
            }
            // signature, vendor and checksum are written last, after token. That matches their
            // field numbers 27 to 29 and the order of their resets in clear().
            if (!this.signature.equals("")) {
                output.a(27, this.signature);
            }
            if (!this.vendor.equals("")) {
                output.a(28, this.vendor);
            }
            if (!this.checksum.equals("")) {
                output.a(29, this.checksum);
            }
            // The superclass write follows field 29, so its bytes come after all declared fields.
            super.a(output);
        }
        @Override
        protected int b() {
            int size = super.b();
            // Counted with no condition, matching the unconditional write of adType in a(). Adding
            // a zero check in one method and not the other would make the size and the output
            // disagree.
            size += CodedOutputByteBufferNano
                    .b(1, this.adType);
            if (!this.adId.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(2, this.adId);
            }
            if (!this.campaignId.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(3, this.campaignId);
            }
            if (!this.advertiserId.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(4, this.advertiserId);
            }
            // This loop must skip the same null elements as the extras write, or the size will not
            // match.
            if (this.extras != null && this.extras.length > 0) {
                for (int i = 0; i < this.extras.length; i++) {
                    AdKeyValue element = this.extras[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .b(5, element);
                    }
                }
            }
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(6, this.title);
            }
            if (!this.description.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(7, this.description);
            }
            if (!this.callToAction.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(8, this.callToAction);
            }
            if (this.skippable != false) {
                size += CodedOutputByteBufferNano
                        .b(9, this.skippable);
            }
            if (!this.clickUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(10, this.clickUrl);
            }
            if (!this.impressionUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(11, this.impressionUrl);
            }
            // This loop mirrors the asset write in a(). Each non-null element adds its own size
            // term under field 12.
            if (this.assets != null && this.assets.length > 0) {
                for (int i = 0; i < this.assets.length; i++) {
                    AdAsset element = this.assets[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .b(12, element);
                    }
                }
            }
            if (Float.floatToIntBits(this.duration)
                    != Float.floatToIntBits(0)) {
                size += CodedOutputByteBufferNano
                        .b(13, this.duration);
            }
            if (!this.format.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(14, this.format);
            }
            if (this.priority != 0) {
                size += CodedOutputByteBufferNano
                        .b(15, this.priority);
            }
            if (!this.language.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(16, this.language);
            }
            if (!this.region.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(17, this.region);
            }
            if (this.autoplay != false) {
                size += CodedOutputByteBufferNano
                        .b(18, this.autoplay);
            }
            if (!this.creativeUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(19, this.creativeUrl);
            }
            if (!this.landingUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(20, this.landingUrl);
            }
            if (!this.trackingUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(21, this.trackingUrl);
            }
            if (!this.errorUrl.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(22, this.errorUrl);
            }
            if (this.maxViews != 0) {
                size += CodedOutputByteBufferNano
                        .b(23, this.maxViews);
            }
            if (!this.placement.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(24, this.placement);
            }
            if (this.sequence != 0) {
                size += CodedOutputByteBufferNano
                        .b(25, this.sequence);
            }
            if (!this.token.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(26, this.token);
            }
            // These three terms are counted last, matching where a() writes them.
            if (!this.signature.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(27, this.signature);
            }
            if (!this.vendor.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(28, this.vendor);
            }
            if (!this.checksum.equals("")) {
                size += CodedOutputByteBufferNano
                        .b(29, this.checksum);
            }
            return size;
        }

    }
}
