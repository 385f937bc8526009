package com.drarenor.athena.ania.common;

/**
 * Lifetimes of the Agora chat tokens.
 */
public final class AgoraConstant {

    /** app token lifetime in seconds (24 h) */
    public static final int AGORA_APP_TOKEN_SECONDS = 24 * 60 * 60;

    /** the app token stays cached in Redis for less than its lifetime */
    public static final long AGORA_APP_TOKEN_REDIS_HOUR = 23;

    /** user token lifetime in seconds (24 h) */
    public static final int AGORA_USER_TOKEN_SECONDS = 24 * 60 * 60;

    /**
     * Constants only. The 23-hour cache leaves one hour before a cached 24-hour token expires.
     */
    private AgoraConstant() {
    }
}
