/*
 * Declares one REST operation that takes a data request and returns changed objects with their
 * metadata as a DeaResultVo.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.request.DeaDataRequest;
import com.drarenor.athena.cdme.pojo.vo.DeaResultVo;

import javax.validation.Valid;

import org.springframework.validation.annotation.Validated;

@DWRestfulService
@Validated
public interface IDeaService extends DWService {

    /**
     * The body is validated before the implementation runs, so its constraints reach the method
     * already checked.
     */
    @DWRequestMapping(path = "/dea/data", method = DWRequestMethod.POST)
    DeaResultVo getDataByDea(@Valid @DWRequestBody DeaDataRequest deaDataRequest);

}
