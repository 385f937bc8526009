/*
 * Declares one POST endpoint that receives a DtdRelatedInfo and returns an untyped Object.
 * DWBusinessException is the only checked exception its caller must handle.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.DtdRelatedInfo;

@DWRestfulService
public interface ISetService extends DWService {

    @DWRequestMapping(path = "/set/saveDtdRelatedInfo",method = DWRequestMethod.POST)
    Object postSaveDtdRelatedInfo(DtdRelatedInfo dtdRelatedInfo) throws DWBusinessException;
}
