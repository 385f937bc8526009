/*
 * Declares one POST endpoint, route/deliver, that accepts a RouterRequest and returns nothing.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.request.RouterRequest;

@DWRestfulService
public interface IRouterService extends DWService {

    @DWRequestMapping(path = "route/deliver", method = DWRequestMethod.POST)
    void deliver(RouterRequest request);
}
