/*
 * Declares the /mechanism endpoints, all POSTs that take DTO bodies for component apply and
 * unapply, config, API result queries, condition checks and list filtering. attachTasks is the one
 * method without a mapping; it returns Task objects for a project code. No method carries
 * @AllowAnonymous.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;
import com.drarenor.athena.mechanism.dto.MechanismComponentDTO;
import com.drarenor.athena.mechanism.dto.MechanismConfigReq;
import com.drarenor.athena.mechanism.dto.MechanismFilterDTO;

import java.util.List;

@DWRestfulService
public interface IMechanismService extends DWService {
    /**
     * Apply and unapply take the same MechanismComponentDTO, so one body shape serves both
     * directions.
     */
    @DWRequestMapping(path = "/mechanism/componentApply", method = DWRequestMethod.POST)
    Object postComponentApply(MechanismComponentDTO mechanismComponentDTO) throws Exception;

    @DWRequestMapping(path = "/mechanism/componentUnApply", method = DWRequestMethod.POST)
    Object postComponentUnApply(MechanismComponentDTO mechanismComponentDTO) throws Exception;

    @DWRequestMapping(path = "/mechanism/config", method = DWRequestMethod.POST)
    Object postMechanismConfig(MechanismConfigReq configReq) throws Exception;

    List<Task> attachTasks(String projectCode) throws Exception;

    @DWRequestMapping(path = "/mechanism/postQueryApiResult", method = DWRequestMethod.POST)
    Object postQueryApiResult(MechanismApiInfoDTO mechanismApiInfoDTO) throws Exception;

    /**
     * Returns a boxed Boolean, so a caller that unboxes it into a boolean throws
     * NullPointerException if an implementation returns null.
     */
    @DWRequestMapping(path = "/mechanism/judgeBusinessCondition", method = DWRequestMethod.POST)
    Boolean judgeBusinessCondition(MechanismApiInfoDTO mechanismApiInfoDTO) throws Exception;

    /**
     * This is the only method here with no throws clause, so implementations can't throw checked
     * exceptions from it.
     */
    @DWRequestMapping(path = "/mechanism/filterListByBusinessCondition", method = DWRequestMethod.POST)
    Object postFilterListByBusinessCondition(MechanismFilterDTO mechanismFilterDTO);
}
