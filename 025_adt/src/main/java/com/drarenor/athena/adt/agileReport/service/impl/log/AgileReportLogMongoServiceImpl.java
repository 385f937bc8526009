/*
 * Stores one question-and-answer log record per serial number, user and tenant in a fixed MongoDB
 * collection through a dedicated template. saveLog looks the record up by that triple. If none
 * exists, it builds a full document from the event; otherwise it patches only the fields that
 * getUpdateInfo picks for the event's type. removeLog deletes by the same triple.
 */
package com.drarenor.athena.adt.agileReport.service.impl.log;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.service.AgileReportLogMongoService;
import com.drarenor.athena.adt.domain.dto.AgileDataResultLog;
import com.drarenor.athena.adt.util.DateUtils;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * 日志的mongodb操作
 */
@Service
public class AgileReportLogMongoServiceImpl implements AgileReportLogMongoService {
    private static final Logger log = LoggerFactory.getLogger(AgileReportLogMongoServiceImpl.class);

    // mongo日志保存
    @Autowired
    @Qualifier("mongoAgileDataLogTemplate")
    private MongoTemplate mongoAgileDataLogTemplate;

    /**
     * Every lookup, insert, update and remove here uses this collection, so all of them see the
     * same records.
     */
    private static final String MONGODB_COLLECTION_NAME = "agile_data_full_log";


    @Override
    public Boolean saveLog(AgileDataLogEvent agileDataLogEvent, Map<String, Object> schemaMap) {
        // Serial number, user id and tenant id together identify a log record. removeLog builds
        // the same triple, so the two queries must change together.
        Query query = Query
                .query(Criteria.where("generateSerialNo")
                        .is(agileDataLogEvent.getGenerateSerialNo())
                        .and("userId").is(agileDataLogEvent.getAuthoredUser().getUserId())
                        .and("tenantId").is(agileDataLogEvent.getAuthoredUser().getTenantId())
                );
        // The lookup runs before the try block, so a failure here or a missing authored user
        // reaches the caller instead of producing false.
        AgileDataResultLog agileDataResultLog = this.mongoAgileDataLogTemplate.findOne(query, AgileDataResultLog.class, MONGODB_COLLECTION_NAME);
        try {
            if (agileDataResultLog == null) {
                // For the first event of this triple, every field is copied from the event. Empty
                // or null params, data and extend info are stored as empty maps. The query schema
                // is the "sqlSchemaMaps" entry of schemaMap, or an empty map when that entry is
                // absent. resSecTime is derived by DateUtils from the ask and answer times.
                agileDataResultLog = AgileDataResultLog.builder()
                        .userId(agileDataLogEvent.getAuthoredUser().getUserId())
                        .userName(agileDataLogEvent.getAuthoredUser().getUserName())
                        .tenantId(agileDataLogEvent.getAuthoredUser().getTenantId())
                        .tenantName(agileDataLogEvent.getAuthoredUser().getTenantName())
                        .terminal(agileDataLogEvent.getTerminal())
                        .generateSerialNo(agileDataLogEvent.getGenerateSerialNo())
                        .snapshotId(agileDataLogEvent.getSnapshotId())
                        .success(agileDataLogEvent.getSuccess())
                        .sourceCode(agileDataLogEvent.getSourceCode())
                        .sourceName(agileDataLogEvent.getSourceName())
                        .question(agileDataLogEvent.getQuestion())
                        .errorAnswer(agileDataLogEvent.getErrorAnswer())
                        .answerOpinion(agileDataLogEvent.getAnswerOpinion())
                        .feedbackType(agileDataLogEvent.getFeedbackType())
                        .params(MapUtils.isNotEmpty(agileDataLogEvent.getParams()) ? agileDataLogEvent.getParams() : Maps.newHashMap())
                        .data(MapUtils.isNotEmpty(agileDataLogEvent.getData()) ? agileDataLogEvent.getData() : Maps.newHashMap())
                        .answerOpinion(agileDataLogEvent.getAnswerOpinion())
                        .querySchema(MapUtils.getMap(schemaMap, "sqlSchemaMaps", Maps.newHashMap()))
                        .backContent(agileDataLogEvent.getBackContent())
                        .checkOpinions(agileDataLogEvent.getCheckOpinions())
                        .extendInfo(MapUtils.isNotEmpty(agileDataLogEvent.getExtendInfo()) ? agileDataLogEvent.getExtendInfo() : Maps.newHashMap())
                        .createTime(agileDataLogEvent.getAskTime())
                        .answerTime(agileDataLogEvent.getAnswerTime())
                        .resSecTime(DateUtils.calculateAndSetDuration(agileDataLogEvent.getAskTime(),agileDataLogEvent.getAnswerTime()))
                        .applicationCode(agileDataLogEvent.getApplicationCode())
                        .applicationName(agileDataLogEvent.getApplicationName())
                        .logSaveSuccess(agileDataLogEvent.getLogSaveSuccess())
                        .reason(agileDataLogEvent.getReason())
                        .productVersion(agileDataLogEvent.getProductVersion())
                        .build();
                this.mongoAgileDataLogTemplate.insert(agileDataResultLog, MONGODB_COLLECTION_NAME);
            } else {
                // Only the fields chosen by the event type are overwritten, so stored values such
                // as question and createTime are kept.
                this.mongoAgileDataLogTemplate.updateFirst(query, getUpdateInfo(agileDataLogEvent, agileDataResultLog), MONGODB_COLLECTION_NAME);
            }
        } catch (Exception e) {
            // The exception message is logged and false is returned, so callers learn of the
            // failure only through the result.
            log.error("保存问题日志失败，失败原因：" + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public Boolean removeLog(AgileDataLogEvent agileDataLogEvent){
        // Deletes every document matching the same triple that saveLog uses. There is no try
        // block, so a database error propagates. Otherwise the result is true however many
        // documents were removed.
        Query query = Query
                .query(Criteria.where("generateSerialNo")
                        .is(agileDataLogEvent.getGenerateSerialNo())
                        .and("userId").is(agileDataLogEvent.getAuthoredUser().getUserId())
                        .and("tenantId").is(agileDataLogEvent.getAuthoredUser().getTenantId())
                );
        mongoAgileDataLogTemplate.remove(query, MONGODB_COLLECTION_NAME);
        return true;
    }

    /**
     * Builds a partial update from the event type. Type 0 replaces data, 1 the error answer with
     * params and the success flag, 2 the feedback, and 3 the suggested answer. Type 4 resets
     * feedback for a regenerated answer. Any other type touches only modifyTime. The stored record
     * is read so that the first feedback time and extend info survive once set.
     */
    private Update getUpdateInfo(AgileDataLogEvent agileDataLogEvent, AgileDataResultLog agileDataResultLog){
        Update update = new Update();
        switch (agileDataLogEvent.getType()){
            // 更新数据
            case 0:
                update.set("data", agileDataLogEvent.getData());
                break;
            // 更新错误答案
            case 1:
                update.set("errorAnswer", agileDataLogEvent.getErrorAnswer());
                update.set("params", agileDataLogEvent.getParams());
                update.set("success", agileDataLogEvent.getSuccess());
                break;
            // 收到反馈类型
            case 2:
                update.set("feedbackType", agileDataLogEvent.getFeedbackType());
                update.set("extendInfo", agileDataLogEvent.getExtendInfo());
                // createBackTime holds the first feedback only, so a record that already has one
                // keeps it on later type 2 or 3 events.
                if(agileDataResultLog.getCreateBackTime()==null) {
                    update.set("createBackTime", LocalDateTime.now());
                }
                break;
            // 收到建议答案
            case 3:
                update.set("answerOpinion", agileDataLogEvent.getAnswerOpinion());
                update.set("backContent", agileDataLogEvent.getBackContent());
                update.set("checkOpinions", agileDataLogEvent.getCheckOpinions());
                // Extend info from a suggested-answer event is written only when the stored record
                // has none, so values stored by a type 2 event are not replaced.
                if(agileDataResultLog.getExtendInfo()==null) {
                    update.set("extendInfo", agileDataLogEvent.getExtendInfo());
                }
                if(agileDataResultLog.getCreateBackTime()==null) {
                    update.set("createBackTime", LocalDateTime.now());
                }
                break;
            // 建议答案重新生成日志记录
            case 4:
                update.set("feedbackType", null);// 重调时,需要彻底重置反馈类型
                update.set("answerOpinion", agileDataLogEvent.getAnswerOpinion());
                update.set("backContent", agileDataLogEvent.getBackContent());
                update.set("checkOpinions", agileDataLogEvent.getCheckOpinions());
                // Clearing createBackTime lets the next type 2 or 3 event stamp a fresh time. For
                // example, feedback at 10:00 sets it, a regeneration clears it, and feedback at
                // 10:05 then stores 10:05.
                update.set("createBackTime", null);
                break;
            default:
                break;
        }
        // Every update, unknown types included, stamps modifyTime with the server's local time.
        update.set("modifyTime", LocalDateTime.now());
        return update;
    }

}
