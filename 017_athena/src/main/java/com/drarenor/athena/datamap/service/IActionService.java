/*
 * Declares the action endpoints under /action. Three are POST and one is GET. The two process
 * calls share ActionReq and ActionResp, and only the second carries @AllowAnonymous.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.actions.ActionReq;
import com.drarenor.athena.datamap.actions.ActionResp;
import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;

@DWRestfulService
public interface IActionService extends DWService {
    @DWRequestMapping(path = "/action/process", method = DWRequestMethod.POST)
    ActionResp postProcess(ActionReq action) throws DWException;
    @AllowAnonymous
    @DWRequestMapping(path = "/action/process2", method = DWRequestMethod.POST)
    ActionResp postProcess2(ActionReq action) throws DWException;
    /**
     * Unlike the process calls, it has no get or post prefix, takes a MechanismApiInfoDTO, and
     * declares the broad checked Exception instead of DWException.
     */
    @DWRequestMapping(path = "/action/judgeBusinessCondition", method = DWRequestMethod.POST)
    ActionResp judgeBusinessCondition(MechanismApiInfoDTO mechanismApiInfoDTO) throws Exception;
    /**
     * It is the only GET here, and it returns a plain Object that callers must cast themselves.
     */
    @DWRequestMapping(path = "/action/metadata", method = DWRequestMethod.GET)
    Object getMetadata(String name) throws Exception;
}
