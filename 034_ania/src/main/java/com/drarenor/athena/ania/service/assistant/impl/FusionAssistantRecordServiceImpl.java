/*
 * Writes assistant event records to MongoDB and derives the owner user of a published assistant
 * from them. Publish events are converted by FusionAssistantEventRecord.publish and saved
 * asynchronously, while ready-made records are saved on the caller's thread. getSkcAppOwnerUserId
 * prefers a given user id and otherwise reads the newest ASSISTANT_PUBLISHED record for the
 * assistant.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.domain.Sort;
import org.apache.commons.lang3.StringUtils;
import java.util.List;
import com.drarenor.athena.ania.common.enums.PublicEventTypeEnum;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantEventRecord;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantRecordMgDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantRecordService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class FusionAssistantRecordServiceImpl implements FusionAssistantRecordService {

    @Autowired
    private FusionAssistantRecordMgDao fusionAssistantRecordMgDao;

    @Override
    @Async
    public void save(FusionAssistantPublishDto dto) {
        // Runs on Spring's async executor when called through the bean proxy, so the caller
        // neither waits for the save nor receives its exceptions.
        FusionAssistantEventRecord fusionAssistantEventRecords = FusionAssistantEventRecord.publish(dto);
        fusionAssistantRecordMgDao.save(fusionAssistantEventRecords);
    }

    @Override
    public void save(FusionAssistantEventRecord record) {
        fusionAssistantRecordMgDao.save(record);
    }

    @Override
    public String getSkcAppOwnerUserId(String assistantId, String userId) {
        if (StringUtils.isNotBlank(userId)) {
            return userId;
        }
        // Sorting by createTime descending and taking one record picks the latest publish event
        // for this assistant id.
        Query query = new Query(Criteria.where("eventType").is(PublicEventTypeEnum.ASSISTANT_PUBLISHED.getType())
                .and("event.assistantId").is(assistantId)).with(Sort.by(Sort.Direction.DESC, "createTime"));
        FusionAssistantEventRecord record = fusionAssistantRecordMgDao.findOne(query);
        // The event must be a list of assistant entries; a missing record or any other event shape
        // gives null.
        if (record == null || !(record.getEvent() instanceof List)) {
            return null;
        }
        for (Object item : (List<?>) record.getEvent()) {
            // Each entry is converted to a JSONObject, and the userId of the first entry with a
            // matching assistantId is returned; if none matches, null is returned.
            JSONObject assistant = (JSONObject) JSONObject.toJSON(item);
            if (assistantId.equals(assistant.getString("assistantId"))) {
                return assistant.getString("userId");
            }
        }
        return null;
    }
}
