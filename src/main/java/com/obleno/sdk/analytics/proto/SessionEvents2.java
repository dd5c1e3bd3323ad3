/*
 * Defines a session record serialized with the nano protobuf runtime. Its eight fields have no
 * presence tracking, so writeTo emits every one of them on each call. computeSerializedSize adds
 * them in the same order on top of the superclass size.
 */
package com.obleno.sdk.analytics.proto;

public interface SessionEvents2 {

    final class Session extends UploadMessage {

        public String sessionName;
        public boolean active;
        public String host;
        public String path;
        public int status;
        public String reason;
        public long startTime;
        public String info;

        public Session() {
            super();
            clear();
        }

        /**
         * Called by the constructor; resets all eight fields and sets cachedSize to -1 so a size
         * computed earlier is not reused.
         */
        public Session clear() {
            sessionName = "";
            active = false;
            host = "";
            path = "";
            status = 0;
            reason = "";
            startTime = 0L;
            info = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 8 in number order, defaults included, so a cleared Session adds
         * sixteen bytes of its own: two per field.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, sessionName);
            output.writeBool(2, active);
            output.writeString(3, host);
            output.writeString(4, path);
            output.writeInt32(5, status);
            output.writeString(6, reason);
            output.writeInt64(7, startTime);
            output.writeString(8, info);
            super.writeTo(output);
        }

        /**
         * Must list the same fields as writeTo. A negative status or startTime grows its entry to
         * eleven bytes: a one-byte tag plus a ten-byte varint.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, sessionName);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(2, active);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, host);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, path);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(5, status);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, reason);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(7, startTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8, info);
            return size;
        }
    }
}
