/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.services.lexrts;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.services.lexrts.model.PostContentResult;

import java.io.IOException;
import java.io.InputStream;

/** Consumes the request's audio and recognises nothing in it: the transcript is empty. */
public class AmazonLexRuntimeClient implements AmazonLexRuntime {
    public AmazonLexRuntimeClient(AWSCredentialsProvider credentialsProvider, ClientConfiguration clientConfiguration) {
    }

    @Override
    public PostContentResult postContent(PostContentRequest request) {
        try {
            InputStream in = request.getInputStream();
            byte[] buffer = new byte[4096];
            while (in.read(buffer) >= 0) {
                // the audio is read and dropped
            }
        } catch (IOException e) {
            throw new AmazonClientException("Could not read the audio", e);
        }
        return new PostContentResult("");
    }
}
