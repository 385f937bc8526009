/*
 * Declares data collect config operations: add and remove taking a DataCollectConfig, queries for
 * all configs, by collect id or by a QueryConfigDTO, a step lookup by collect id, and an update
 * driven by a QueryCollectDTO.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.report.hz.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.knowledgegraph.dto.report.dataCollect.DataCollectConfig;
import com.drarenor.athena.knowledgegraph.dto.report.dataCollect.QueryCollectDTO;

public interface IDataCollectService extends DWService {


    Object postAddDataCollectConfig(DataCollectConfig config) throws Exception;

    Object getQueryDataCollectConfig() throws Exception;

    Object getQueryDataCollectConfig(String collectId) throws Exception;

    Object postQueryDataCollectConfig(QueryConfigDTO param) throws Exception;

    Object postRemoveDataCollectConfig(DataCollectConfig config) throws Exception;

    /**
     * The only member without a throws clause.
     */
    Object postQueryCollectStep(String collectId);

    Object postUpdateCollectByConfig(QueryCollectDTO query) throws Exception;
}
