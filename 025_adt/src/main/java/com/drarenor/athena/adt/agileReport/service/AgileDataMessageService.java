/*
 * Contract for handling AthenaMessageEvent: plain, versioned and SSE processing,
 * subscription-driven tasks, PPT and AI-board generation with their follow-up steps, and autoData
 * processing.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.event.domain.EventSubscribeDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.ade.AdeDatasetReqDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCollectStepResDTO;
import com.drarenor.athena.adt.domain.dto.km.ThemeMapBoardDTO;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/*
     消费事件 敏捷数据消息通知
 */
public interface AgileDataMessageService {

    /**
     * 消息通知统一处理类
     * @param event
     */
    void process(final AthenaMessageEvent event);

    /**
     * 消息通知统一处理类
     * @param event
     */
    AgileDataProcessResDTO processRes(final AthenaMessageEvent event);

    /**
     * Takes an SSEBaseEvent alongside the message event and returns nothing.
     */
    void sseProcess(final AthenaMessageEvent event, final SSEBaseEvent sseBaseEvent);

    /**
     * 消息通知统一处理类V1
     * @param event
     * @param resultSnapShotParamsDTO
     * @param kmCollectStepResDTO
     */
    AgileDataProcessResDTO processResV1(final AthenaMessageEvent event, final SnapShotDTO resultSnapShotParamsDTO, KMCollectStepResDTO kmCollectStepResDTO);

    /**
     * 消息通知统一处理类V2
     * @param event
     * @param resultSnapShotParamsDTO
     * @param themeMapBoardDTO
     * @param adeDatasetReqDTO
     */
    AgileDataProcessResDTO processResV2(final AthenaMessageEvent event, final SnapShotDTO resultSnapShotParamsDTO, ThemeMapBoardDTO themeMapBoardDTO, AdeDatasetReqDTO adeDatasetReqDTO);

    /**
     * 事件驱动处理计划任务
     * @param event
     * @param eventSubscribeDTO
     */
    public void processSubscribeV2(final AthenaMessageEvent event, EventSubscribeDTO eventSubscribeDTO);

    /**
     * Takes only the event; the PPT follow-up is a separate call keyed by user and report id.
     */
    void processPPT(final AthenaMessageEvent event);

    /**
     * The AI-board counterpart of processPPT, also taking only the event.
     */
    public void processAIBoard(final AthenaMessageEvent event);

    /**
     * Identified by user and report id instead of an event.
     */
    public void processPPTAfter(AuthoredUser user, Long reportId);

    /**
     * Follow-up to processAIBoard, identified by user and report id like processPPTAfter.
     */
    public void processAIBoardAfter(AuthoredUser user, Long reportId);

    /**
     * 问句全部分析完成后(失败的问句也算分析完成), 更新 PPT 或对话看板消息的处理状态
     */
    public void processAfterAllAnalyzed(AthenaMessageEvent event, boolean ppt);

    /**
     * Takes an entry URL, a parameter map and an SSEBaseEvent besides the message event.
     */
    void processAutoData(final AthenaMessageEvent event, String entryUrl, Map<String, Object> params, SSEBaseEvent baseEvent);
}
