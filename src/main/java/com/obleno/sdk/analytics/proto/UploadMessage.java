package com.obleno.sdk.analytics.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Base of the sonar messages. The SDK only writes them for upload and never reads one back.
 */
public abstract class UploadMessage extends MessageNano {
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) {
        throw new UnsupportedOperationException("sonar messages are only written");
    }
}
