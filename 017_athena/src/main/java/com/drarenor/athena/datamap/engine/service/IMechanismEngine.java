/*
 * Exposes the mechanism engine's data intake as a POST endpoint at /mechanismEngine/sourceData. It
 * takes a SourceDataDTO and returns an untyped Object, and failures surface as DWException.
 */
package com.drarenor.athena.datamap.engine.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.mechanism.dto.SourceDataDTO;

@DWRestfulService
public interface IMechanismEngine extends DWService {


    /**
     * 数据接入接口
     */
    @DWRequestMapping(path = "/mechanismEngine/sourceData",
            method = DWRequestMethod.POST)
    public Object OnData(SourceDataDTO sourceData) throws DWException;

}
