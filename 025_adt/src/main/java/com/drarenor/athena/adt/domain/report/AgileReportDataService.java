package com.drarenor.athena.adt.domain.report;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataDetailUrlDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisAttributionResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AnalysisFluctuateResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AniaAssistantChatReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AthenaMessageDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.ChatReqAIBoardDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.ChatReqPPTReqDTO;
import com.drarenor.athena.adt.domain.dto.AgileDataPanelResDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataMCPDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataPanelResult;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileFilterProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Entry points for agile report processing: the Ania message flows, SSE streaming, summaries,
 * fluctuation and attribution analysis, and PPT and board generation.
 */
public interface AgileReportDataService {
    /**
     * 处理sd数据
     * @param snapDataId
     * @param reportId
     * @param user
     * @return
     */
    String processSDData(String snapDataId, String reportId, AuthoredUser user);

    /**
     * Ania流程
     * @param request
     * @param message
     * @param authoredUser
     * @return
     */
    Map<String, String> processMessage(HttpServletRequest request, AthenaMessageDTO message, AuthoredUser authoredUser);

    /**
     * 获取报表详情
     * @param reportId
     * @return
     */
    SnapShotDTO getAgileReportInfo(String reportId);

    /**
     * 检查和同步智能数据查询变量
     * @param snapShotDTO
     */
    void compensateAgileData(SnapShotDTO snapShotDTO);

    /**
     * Panel variant of processMessage that returns a typed result instead of a string map.
     */
    AgileDataPanelResDTO panelProcessMessage(HttpServletRequest request, AthenaMessageDTO messageDTO, AuthoredUser user);

    /**
     * Flagship panel variant that takes an assistant chat request rather than an AthenaMessageDTO.
     */
    AgileDataPanelResult panelFlagShipProcessMessage(HttpServletRequest request, AniaAssistantChatReqDTO aniaAssistantChatReqDTO, AuthoredUser user);

    /**
     * MCP variant of the assistant chat flow, returning an AgileDataMCPDTO.
     */
    AgileDataMCPDTO mcpProcessMessage(HttpServletRequest request, AniaAssistantChatReqDTO aniaAssistantChatReqDTO, AuthoredUser user);

    /**
     * sseEmitter返回
     * @param httpRequest
     * @param athenaMessageDTO
     * @param authoredUser
     * @return
     */
    SseEmitter sseProcessMessage(HttpServletRequest httpRequest,AthenaMessageDTO athenaMessageDTO, AuthoredUser authoredUser);

    /**
     * Ania 获取Dmc连接
     */
    AgileDataDetailUrlDTO getDataDetailUrl(AuthoredUser loginUser, String userId, String appCode);

    /**
     * AgileData消息处理流程
     * @param request
     * @param message
     * @param authoredUser
     * @return
     */
    SseEmitter sseProcessMessageV2(HttpServletRequest request, AniaAssistantChatReqDTO message, AuthoredUser authoredUser);

    /**
     * AgileData消息处理流程 原有流程
     * @param request
     * @param message
     * @param authoredUser
     * @return
     */
    SseEmitter sseAgileData(HttpServletRequest request, AniaAssistantChatReqDTO message, AuthoredUser authoredUser);

    /**
     * 获取智能数据摘要信息
     * @param message
     * @param authoredUser
     * @return
     */
    AgileDataSummarizeResDTO getAgileDataSummarize(AgileDataSummarizeReqDTO message, AuthoredUser authoredUser);

    /**
     * 获取appCode 对应的版本号信息
     * @param authoredUser
     * @param appCode
     * @return
     */
    Map<String, Object> getAppVersion(AuthoredUser authoredUser, String appCode);

    /**
     * 查询流程
     * @param request
     * @param messageDTO
     * @param user
     * @return
     */
    AgileFilterProcessResDTO filterProcessMessage(HttpServletRequest request, AniaAssistantChatReqDTO messageDTO, AuthoredUser user);

    /**
     * 波动分析查询
     * @param request
     * @param reqDTO
     * @param user
     * @return
     */
    AnalysisFluctuateResDTO analysisFluctuateProcess(HttpServletRequest request, AnalysisFluctuateReqDTO reqDTO, AuthoredUser user);

    /**
     * 归因分析查询
     * @param request
     * @param reqDTO
     * @param user
     * @return
     */
    AnalysisAttributionResDTO analysisAttributionProcess(HttpServletRequest request, AnalysisAttributionReqDTO reqDTO,AuthoredUser user);

    /**
     * 智能数据生成ppt
     * @param request
     * @param reqDTO
     * @param user
     */
    void chatPPts(HttpServletRequest request, ChatReqPPTReqDTO reqDTO, AuthoredUser user);

    /**
     * 智能数据查询board定义
     * @param request
     * @param reqDTO
     * @param user
     */
    void chatAIBoard(HttpServletRequest request, ChatReqAIBoardDTO reqDTO, AuthoredUser user);
}
