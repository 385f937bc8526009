/*
 * Writes event-driven changes to AgileDataResultLog records. getUpdateInfo turns an
 * AgileDataLogEvent into a $set chosen by the event's type code, and update hands that Update,
 * with a caller-supplied query, to the parent class. The caller passes the stored record as last
 * read, so some fields are filled only while they are still empty. modifyTime is stamped on every
 * update.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;
import com.drarenor.athena.ania.mongo.domain.AgileDataResultLog;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class AgileDataResultLogMgDao extends CommonAsaMgDao<AgileDataResultLog> {

    public AgileDataResultLogMgDao(MongoTemplate template) {
        super(template);
        // entityClass is assigned right after the super call so the inherited field names this
        // entity type.
        this.entityClass = AgileDataResultLog.class;
    }

    /**
     * 执行update
     * @param query 查询参数
     * @param agileDataLogEvent 事件内容
     * @param agileDataResultLog 原始记录
     */
    public void update(org.springframework.data.mongodb.core.query.Query query, AgileDataLogEvent agileDataLogEvent, AgileDataResultLog agileDataResultLog){
        super.update(query, getUpdateInfo(agileDataLogEvent, agileDataResultLog));
    }

    /**
     * 获取update信息
     * @param agileDataLogEvent 事件内容
     * @param agileDataResultLog 原始记录
     * @return Update
     */
    public Update getUpdateInfo(AgileDataLogEvent agileDataLogEvent, AgileDataResultLog agileDataResultLog){
        Update update = new Update();
        switch (agileDataLogEvent.getType()){
            // Type 0 replaces only data.
            case 0:
                update.set("data", agileDataLogEvent.getData());
                break;
            case 1:
                // Type 1 writes the answer outcome; values are set as given, so a null in the
                // event stores null.
                update.set("errorAnswer", agileDataLogEvent.getErrorAnswer());
                update.set("params", agileDataLogEvent.getParams());
                update.set("success", agileDataLogEvent.getSuccess());
                break;
            case 2:
                update.set("feedbackType", agileDataLogEvent.getFeedbackType());
                // Type 2 always overwrites extendInfo, while type 3 keeps an existing one.
                update.set("extendInfo", agileDataLogEvent.getExtendInfo());
                // createBackTime 仅在为空时赋值
                if (agileDataResultLog.getCreateBackTime() == null){
                    update.set("createBackTime", LocalDateTime.now());
                }
                break;
            case 3:
                update.set("answerOpinion", agileDataLogEvent.getAnswerOpinion());
                update.set("backContent", agileDataLogEvent.getBackContent());
                update.set("checkOpinions", agileDataLogEvent.getCheckOpinions());
                // extendInfo 仅在为空时赋值
                if (agileDataResultLog.getExtendInfo() == null){
                    update.set("extendInfo", agileDataLogEvent.getExtendInfo());
                }
                // createBackTime 仅在为空时赋值
                if (agileDataResultLog.getCreateBackTime() == null){
                    update.set("createBackTime", LocalDateTime.now());
                }
                break;
            case 4:
                // Type 4 changes only feedbackType.
                update.set("feedbackType", agileDataLogEvent.getFeedbackType());
                break;
            default:
                // Any other type changes nothing but modifyTime below.
                break;
        }
        // Set for every type, so the Update is never empty and even an unknown type touches the
        // matched records.
        update.set("modifyTime", LocalDateTime.now());
        return update;
    }

}
