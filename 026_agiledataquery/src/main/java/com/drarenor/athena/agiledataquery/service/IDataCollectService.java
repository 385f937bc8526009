/*
 * Declares the lifecycle of data collect configurations: adding, querying by code or by
 * QueryConfigDTO, updating with new questions, and removing.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectQuestions;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryCollectDTO;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryConfigDTO;

import java.util.List;

public interface IDataCollectService {
    Object postAddDataCollectConfig(DataCollectConfig collect_configs) throws Exception;

    /**
     * The two get overloads return typed lists, while the post query returns Object.
     */
    List<DataCollectConfig> getQueryDataCollectConfig() throws Exception;

    List<DataCollectConfig> getQueryDataCollectConfig(String collect_code) throws Exception;

    Object postQueryDataCollectConfig(QueryConfigDTO queryConfigDTO) throws Exception;

    /**
     * This removal returns Object; the overload taking collect_code and an inquiries list returns
     * void.
     */
    Object postRemoveDataCollectConfig(DataCollectConfig dataRemoveConfig) throws Exception;

    /**
     * The id, config and new questions arrive separately; with a void return, failures surface
     * only as exceptions.
     */
    void updateDataCollectConfig(String id, DataCollectConfig config, List<DataCollectQuestions> newQuestions) throws Exception;

    void postRemoveDataCollectConfig(String collect_code, List<String> inquiries) throws Exception;

    /**
     * Declares no checked exception, unlike the other methods here.
     */
    Object postQueryCollectStep(String collect_code);

    Object postUpdateCollectByConfig(QueryCollectDTO queryCollectDTO) throws Exception;
}
