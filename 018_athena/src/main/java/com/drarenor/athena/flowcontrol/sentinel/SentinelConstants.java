/*
 * A holder of Sentinel-related string constants that cannot be instantiated.
 */
package com.drarenor.athena.flowcontrol.sentinel;

public final class SentinelConstants {

    private SentinelConstants() {
        // Throwing here also stops instantiation through reflection, not only through a normal
        // constructor call.
        throw new AssertionError("Must not instantiate constant utility class");
    }

    /**
     * Sentinel property prefix.
     */
    public static final String PROPERTY_PREFIX = "spring.cloud.sentinel";

    /**
     * Sentinel block url config.
     */
    public static final String BLOCK_PAGE_URL_CONF_KEY = "csp.sentinel.web.servlet.block.page";

    public static final String COLD_FACTOR = "3";

    public static final String CHARSET = "UTF-8";

    public static final String API_PORT = "8719";

}
