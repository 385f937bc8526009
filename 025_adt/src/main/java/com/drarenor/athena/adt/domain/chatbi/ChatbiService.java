/*
 * Declares the chat BI service contract. It turns a question into a query schema in several
 * variants, pushes a schema as a dedicated report, and analyses schema results for fluctuation and
 * attribution. It also writes PPT analysis text, generates PPT images, and confirms intent based
 * on the previous round's result. Seven of the eleven operations take an AthenaMessageEvent for
 * the conversation message, and the other four take the AuthoredUser directly. The interface
 * imposes no call order, and each method returns its own result DTO or map.
 */
package com.drarenor.athena.adt.domain.chatbi;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSpecialUploadReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.SchemaPushReportResDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.ScrumbiGenaratePPTReq;
import com.drarenor.athena.adt.domain.dto.ScrumbiGenaratePPTRes;
import com.drarenor.athena.adt.domain.dto.ScrumbiPPTAnalyzeDTO;
import com.drarenor.athena.adt.domain.dto.schema.AutoDataQuestionResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaLiteResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaAnalysisAttributionResDTO;
import com.drarenor.athena.adt.domain.dto.schema.SchemaFluctuateResDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/**
 * Six operations take a Map<String, Object> rather than a typed request, so the compiler does not
 * check the expected keys and callers and implementations must agree on them. getQuerySchema and
 * getQuerySchemaV2 return QuerySchemaResDTO, while getQuerySchemaSpecial and
 * getQuerySchemaSpecialLite return QuerySchemaLiteResDTO. getPPTAnalyze and generatePPT also
 * receive a free-form String analyzeType, and this interface does not limit its accepted values.
 */
public interface ChatbiService {

    /**
     * 全域搜索取得 query schema
     * @param querySchemaReqDTO
     * @return
     */
    QuerySchemaResDTO getQuerySchema(QuerySchemaReqDTO querySchemaReqDTO, AthenaMessageEvent athenaMessageEventDTO);

    /**
     * 全域搜索以設定 query schema
     * @param querySchemaReqDTO
     * @return
     */
    QuerySchemaResDTO getQuerySchemaV2(Map<String, Object> querySchemaReqDTO, AthenaMessageEvent athenaMessageEventDTO);

    /**
     * 产生Query schema预定义
     *
     * @param querySchemaDTO
     * @return
     */
    QuerySchemaLiteResDTO getQuerySchemaSpecial(Map<String, Object> querySchemaDTO, AthenaMessageEvent athenaMessageEventDTO);

    /**
     * Schema推送专属报告
     *
     * @param authoredUser
     * @param agileDataSpecialUploadDto
     * @return
     */
    SchemaPushReportResDTO schemaPushReport(AuthoredUser authoredUser, AgileDataSpecialUploadReqDTO agileDataSpecialUploadDto);

    /**
     * 查询串产生快照专属
     *
     * @param querySchemaReqDTO
     * @return
     */
    QuerySchemaLiteResDTO getQuerySchemaSpecialLite(Map<String, Object> querySchemaReqDTO, AthenaMessageEvent athenaMessageEventDTO);

    /**
     * 多個schema分析
     * @param schemaJsonStr
     * @param authoredUser
     * @return
     */
    Map<String, Object> getResultAnalysis(Map<String, Object> schemaJsonStr, AuthoredUser authoredUser);

    /**
     * 查詢串幅度分析
     * @param athenaMessageEventDTO
     * @param analysisFluctuateReqDTO
     * @return
     */
    SchemaFluctuateResDTO getFluctuateAnalysis(AthenaMessageEvent athenaMessageEventDTO, AnalysisFluctuateReqDTO analysisFluctuateReqDTO);

    /**
     * 查詢串歸因分析
     * @param athenaMessageEventDTO
     * @param analysisAttributionReqDTO
     * @return
     */
    SchemaAnalysisAttributionResDTO getAttributionAnalysis(AthenaMessageEvent athenaMessageEventDTO, AnalysisAttributionReqDTO analysisAttributionReqDTO);

    /**
     * 查詢串歸PPT分析文字生成
     * @param authoredUser
     * @param scrumbiPPTAnalyzeCmdList
     * @param analyzeType
     * @return
     */
    ScrumbiPPTAnalyzeDTO getPPTAnalyze(AuthoredUser authoredUser, Map<String, Object> scrumbiPPTAnalyzeCmdList, String analyzeType);

    /**
     * 生成PPT 圖片
     * @param authoredUser
     * @param pptUrlDTOList
     * @param analyzeType
     * @return
     */
    ScrumbiGenaratePPTRes generatePPT(AuthoredUser authoredUser, ScrumbiGenaratePPTReq pptUrlDTOList, String analyzeType);

    /**
     * 基于前一轮结果是否为超过一个值
     * @param athenaMessageEventDTO
     * @param scrumbiCmdList
     * @return
     */
    AutoDataQuestionResDTO getIntentionConfirm(AthenaMessageEvent athenaMessageEventDTO, Map<String, Object> scrumbiCmdList);
}
