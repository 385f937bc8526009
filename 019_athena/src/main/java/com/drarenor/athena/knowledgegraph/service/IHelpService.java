/*
 * Exposes two POST endpoints through the DWRestfulService mappings, /help/echo and
 * /help/tenantBasicDataByAppCodeAndId, and both carry AllowAnonymous. The echo endpoint accepts
 * any Object body; the second accepts an AuthorityConfigVO.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.kg.authority.AuthorityConfigVO;

@DWRestfulService
public interface IHelpService extends DWService {
    @DWRequestMapping(path = "/help/echo", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object echo(Object requestValue) throws Exception;

    @DWRequestMapping(path = "/help/tenantBasicDataByAppCodeAndId", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object tenantBasicDataByAppCodeAndId(AuthorityConfigVO query) throws Exception;
}
