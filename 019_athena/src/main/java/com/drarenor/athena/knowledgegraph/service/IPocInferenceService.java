/*
 * Declares one RESTful inference query that takes an InferenceReqVO, is mapped to a POST path
 * under /pocInference, returns an untyped Object and may throw any Exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.knowledgegraph.domain.inference.InferenceReqVO;

@DWRestfulService
public interface IPocInferenceService extends DWService {
    @DWRequestMapping(path = "/pocInference/queryInference", method = DWRequestMethod.POST)
    Object postQueryInference(InferenceReqVO reqVO) throws Exception;
}
