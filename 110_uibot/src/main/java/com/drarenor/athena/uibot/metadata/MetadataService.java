/*
 * Defines how ApiMetadata is obtained by locale and action id, as a mock, or built from raw
 * metadata; getMetadata calls pass through MetadataCache.
 */
package com.drarenor.athena.uibot.metadata;

import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;

public interface MetadataService {

    ApiMetadata getMetadata(String locale, String actionId);

    ApiMetadata getMockMetadata(String actionId);

    ApiMetadata createApiMetadata(String actionId, String serviceName, Object metadataData);

    ApiMetadata createApiMetadata(MetadataDataDTO metadataData);

}
