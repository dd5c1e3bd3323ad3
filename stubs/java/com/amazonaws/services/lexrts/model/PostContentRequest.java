/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.services.lexrts.model;

import java.io.InputStream;

/** Audio sent to a bot, with the reply type asked for. */
public class PostContentRequest {
    private final String botName;
    private final String botAlias;
    private final String contentType;
    private final String accept;
    private final InputStream inputStream;

    public PostContentRequest(String botName, String botAlias, String contentType, String accept, InputStream inputStream) {
        this.botName = botName;
        this.botAlias = botAlias;
        this.contentType = contentType;
        this.accept = accept;
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
