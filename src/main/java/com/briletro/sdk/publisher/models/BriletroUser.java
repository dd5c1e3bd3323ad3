package com.briletro.sdk.publisher.models;

/**
 * A user of the host app, sent on login.
 */
public class BriletroUser {
    private String userId;
    private String email;

    public BriletroUser(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static class Response {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
