/*
 * Declares a single POST endpoint under /authority. It takes an application code, is marked
 * @AllowAnonymous, and returns a plain Object that the caller must cast.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

@DWRestfulService
public interface IAuthorityService extends DWService {
    @AllowAnonymous
    @DWRequestMapping(path = "/authority/startProjectAuthorityByAppCode", method = DWRequestMethod.POST)
    Object postStartProjectAuthorityByAppCode(String appCode) throws Exception;
}
