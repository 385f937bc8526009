/*
 * Declares operations that store and read back per-message echo data for an AuthoredUser. The data
 * covers exception info, MongoDB echo info, metric checks, multi-subject selection results,
 * backend lists and analysis results. Writes take request DTOs or a parameter map, and most reads
 * take a messageId and return a list.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.dto.AgileDataAnalysisDTO;
import com.drarenor.athena.agiledataecho.dto.EchoInformationReqDTO;
import com.drarenor.athena.agiledataecho.dto.EchoInformationResDTO;
import com.drarenor.athena.agiledataecho.dto.EchoQueryBackIdReqDTO;
import com.drarenor.athena.agiledataecho.dto.EchoSelectMultipleReqDTO;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoInfoMongoData;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoSelectMultiple;
import com.drarenor.athena.agiledataecho.mongodb.domain.MetricCheckMongoData;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

public interface EchoInformationService {

    /**
     * submit and mongoSubmit take the same request DTO and user, so the signature alone does not
     * show which store each one writes to.
     */
    void submit(EchoInformationReqDTO echoInformationReqDTO,AuthoredUser authoredUser);

    /**
     * Returns a list, so a single messageId can yield several entries.
     */
    List<EchoInformationResDTO> getExceptionInfoByMessageId(String messageId, AuthoredUser authoredUser);

    void mongoSubmit(EchoInformationReqDTO echoInformationReqDTO, AuthoredUser authoredUser);

    List<EchoInfoMongoData> getMongoDbEchoInfoByMessageId(String messageId, AuthoredUser authoredUser);

    /**
     * Takes a loose parameter map instead of a DTO, so this signature fixes none of the keys the
     * call needs.
     */
    void sendMetricCheck(Map<String, Object> params ,AuthoredUser authoredUser);

    /**
     * The user parameter is named copy here, as in getMongoMultipleLogByMessageId.
     */
    List<MetricCheckMongoData> getMongoDbMetricInfoByMessageId(String messageId, AuthoredUser copy);

    List<Map<String, Object>> queryPixBackendList(EchoQueryBackIdReqDTO echoQueryBackIdReqDTO, AuthoredUser authoredUser);

    /**
     * Unlike the other messageId methods, this one takes messageId last, after the parameter map
     * and the user.
     */
    AgileDataAnalysisDTO getAgileDataAnalysis(Map<String, Object> parms, AuthoredUser authoredUser, String messageId);

    /**
     * 登入MongoDB知灵多主体筛选资料结果
     * @param echoSelectMultipleReqDTO
     * @param authoredUser
     */
    void mongoMultipleSubmit(EchoSelectMultipleReqDTO echoSelectMultipleReqDTO, AuthoredUser authoredUser);

    /**
     * 根据消息Id获取知零多主体筛选资料MongoDB資料
     * @param messageId
     * @param copy
     * @return
     */
    List<EchoSelectMultiple> getMongoMultipleLogByMessageId(String messageId, AuthoredUser copy);
}
