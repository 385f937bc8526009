/*
 * Shared process step for PPT and board questions. It fetches data via processBefore and records
 * the outcome as a queryData step alongside the stream data from the schema response. It then
 * writes one question record to echo under the message id taken from msgExt. The prefix chooses
 * both the msgExt keys and the target: ppt stores the snapshot id and updates the agile data file,
 * while any other prefix stores the ADE request as getDataParams and updates the AI board. The
 * completion call runs last on both branches.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageService;
import com.drarenor.athena.adt.domain.dto.aiBoard.AIBoardDTO;
import com.drarenor.athena.adt.domain.dto.echo.AgileDataFileDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * PPT 与对话看板问句实现类: 按数据集取数, 取数步骤(queryData)连同 ChatBI 的分析步骤写回 echo 中的问句
 * (PPT 记快照 snapshotId, 对话看板记取数参数 getDataParams); 问句全部分析完成后更新消息的处理状态
 */
public abstract class AgileDataProcessAnalyzeServiceImpl extends AgileDataProcessDatasetServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(AgileDataProcessAnalyzeServiceImpl.class);

    private static final String PPT = "ppt";

    @Autowired
    private EchoService echoService;
    @Autowired
    private AgileDataMessageService agileDataMessageService;

    /**
     * msgExt 中消息与问句 id 的前缀: ppt 或 aiBoard
     */
    private final String prefix;

    protected AgileDataProcessAnalyzeServiceImpl(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void process(AthenaMessageEvent event, QuerySchemaResDTO responseData) {
        // res stays null if fetching throws. MapUtils then returns null for both data and msg, so
        // the step is recorded as failed with empty content instead of aborting.
        Map<String, Object> res = null;
        try {
            res = processBefore(event, responseData);
        } catch (ExecutionException | InterruptedException e) {
            log.error("{} 问句取数失败 messageId:{}, error:{}", prefix, event.getGenerateSerialNo(), e.getMessage());
        }
        Map<String, Object> data = MapUtils.getMap(res, "data");
        Map<String, Object> queryData = new HashMap<>();
        queryData.put("title", "取数");
        // Status is true only when data is non-empty, and content then holds the snapshot id;
        // otherwise content holds msg, so {msg:"no data"} gives status false and content "no
        // data".
        queryData.put("status", MapUtils.isNotEmpty(data));
        queryData.put("content", MapUtils.isEmpty(data) ? MapUtils.getString(res, "msg") : MapUtils.getString(data, "snapshotId"));
        // The stream data is copied so that adding queryData leaves the response untouched, and
        // null becomes an empty map. The response's data and dataset must not be null.
        Map<String, Object> analyzeResult = new HashMap<>(Optional.ofNullable(responseData.getData().getDataset().getProcessStreamData()).orElse(new HashMap<>()));
        analyzeResult.put("queryData", queryData);
        Map<String, Object> question = new HashMap<>();
        question.put("questionId", event.getMsgExt().get(prefix + "QuestionId"));
        question.put("analyzeStatus", 1);
        question.put("analyzeMessageId", event.getGenerateSerialNo());
        question.put("analyzeResult", analyzeResult);
        // msgExt must hold <prefix>MessageId, e.g. pptMessageId "123", which becomes 123L. A
        // missing key throws NullPointerException and a non-numeric value throws
        // NumberFormatException.
        Long messageId = Long.valueOf(event.getMsgExt().get(prefix + "MessageId").toString());
        Map<String, Object> record = new HashMap<>();
        record.put("messageId", messageId);
        // questionInfo is a one-element list, so each call reports only this question.
        record.put("questionInfo", Collections.singletonList(question));
        AuthoredUser user = event.getUser();
        if (PPT.equals(prefix)) {
            // question is already in record by reference, so this entry is included when record is
            // serialized below.
            question.put("snapshotId", MapUtils.getString(data, "snapshotId"));
            // The record map is serialized to JSON and read back to turn it into the typed DTO
            // that echo takes.
            echoService.updateAgileDataFile(JsonUtils.jsonToObject(JsonUtils.objectToString(record), AgileDataFileDTO.class), user.getToken(), user.getTenantId());
        } else {
            // 对话看板按取数参数取数呈现
            question.put("getDataParams", adeRequest(event, responseData));
            echoService.updateAIBoard(JsonUtils.jsonToObject(JsonUtils.objectToString(record), AIBoardDTO.class), user.getToken(), user.getTenantId());
        }
        // 问句全部分析完成后, 更新消息的处理状态
        agileDataMessageService.processAfterAllAnalyzed(event, PPT.equals(prefix));
    }
}
