/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.utils;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.lex.interactionkit.config.InteractionConfig;
import com.amazonaws.services.lexrts.model.PostContentRequest;

import java.io.InputStream;
import java.util.Map;

public class CreateLexServiceRequest {
    public static PostContentRequest generatePostContentRequest(Map<String, String> sessionAttributes, InteractionConfig config,
            AWSCredentialsProvider credentialsProvider, ResponseType responseType, InputStream audio, String contentType) {
        return new PostContentRequest(config.getBotName(), config.getBotAlias(), contentType,
                responseType == ResponseType.TEXT ? "text/plain; charset=utf-8" : "audio/mpeg", audio);
    }
}
