/*
 * Declares two POST endpoints under /config that both take a UriRequest and fail with DWException.
 * One returns a single Object, and the other returns a map keyed by String.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.UriRequest;

import java.util.Map;

@DWRestfulService
public interface IConfigService extends DWService {
    @DWRequestMapping(path = "/config/get", method = DWRequestMethod.POST)
    Object postConfig(UriRequest uriRequest) throws DWException;

    /**
     * The batch form returns Map<String,Object>, so each value still needs a cast by the caller.
     */
    @DWRequestMapping(path = "/config/getBatch", method = DWRequestMethod.POST)
    Map<String,Object> postConfigBatch(UriRequest uriRequest) throws DWException;
}
