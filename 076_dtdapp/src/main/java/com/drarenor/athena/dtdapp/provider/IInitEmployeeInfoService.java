/*
 * Declares a single POST endpoint, marked AllowAnonymous, that binds an InitEmployeeInfoReqDTO
 * from the request body and returns an untyped Object, declaring Exception.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.dtdapp.pojo.dto.InitEmployeeInfoReqDTO;

import org.springframework.web.bind.annotation.RequestBody;

@DWRestfulService
public interface IInitEmployeeInfoService extends DWService {

    /**
     * The return type is Object, so the shape of the response is fixed only by the implementation.
     */
    @DWRequestMapping(path = "/employee/init", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object employeeInit(@RequestBody InitEmployeeInfoReqDTO initEmployeeInfoReqDTO) throws Exception;

}
