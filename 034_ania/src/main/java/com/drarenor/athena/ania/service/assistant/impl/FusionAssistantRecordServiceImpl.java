package com.drarenor.athena.ania.service.assistant.impl;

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

    /**
     * Runs asynchronously through Spring, so the caller does not wait for the record and a failure
     * to save does not reach it.
     */
    @Override
    @Async
    public void save(FusionAssistantPublishDto dto) {
        FusionAssistantEventRecord fusionAssistantEventRecords = FusionAssistantEventRecord.publish(dto);
        fusionAssistantRecordMgDao.save(fusionAssistantEventRecords);
    }
}
