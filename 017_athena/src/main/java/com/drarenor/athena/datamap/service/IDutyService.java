/*
 * Declares the duty endpoints as an interface on the DW RESTful service framework, so it fixes
 * only routes, verbs and access markers while an implementing class supplies the behavior. Every
 * method is mapped as a GET, and every method carries @AllowAnonymous.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

@DWRestfulService
public interface IDutyService extends DWService {

	@AllowAnonymous
	@DWRequestMapping(path="/duty/dutyByCode",method= DWRequestMethod.GET)
	Object getDutyByCode(String code);

    @AllowAnonymous
    @DWRequestMapping(path = "/duty/list",method=DWRequestMethod.GET)
    Object getList();

    @AllowAnonymous
    @DWRequestMapping(path="/duty/test",method= DWRequestMethod.GET)
    Object getTest(String tenantId);

    /**
     * The three syncAllDuty overloads share one path and verb and differ only in arity: none, a
     * tenant, or a tenant plus from and to. The path alone therefore can't tell them apart.
     */
    @AllowAnonymous
    @DWRequestMapping(path="/duty/syncAllDuty",method= DWRequestMethod.GET)
    Object syncAllDuty() throws DWBusinessException;

    @DWRequestMapping(path="/duty/syncAllDuty",method= DWRequestMethod.GET)
    @AllowAnonymous
    Object syncAllDuty(String tenant) throws DWBusinessException;

    /**
     * Only this overload declares plain Exception, so callers must handle a wider set of checked
     * exceptions than the other two need.
     */
    @AllowAnonymous
    @DWRequestMapping(path="/duty/syncAllDuty",method= DWRequestMethod.GET)
    Object syncAllDuty(String tenantId, String from, String to) throws Exception;

}
