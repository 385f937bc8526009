/*
 * Holds the single ESP metadata-cache lookup path, which starts without a slash.
 */
package com.drarenor.athena.atmc.http.constant;

public class EspApiConstant {

    private EspApiConstant(){}

    public static final String METADATA_CACHE_API_METADATA_GET =
            "ESP/MetadataCache/ApiMetadata/Get";
}
