/*
 * Exposes one call that the framework binds to the EAI service id data.change.process.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface IOpenApiService extends DWService {
    @EAIService(id = "data.change.process")
    String postCallExecution(Map<String, String> headers, String param);
}
