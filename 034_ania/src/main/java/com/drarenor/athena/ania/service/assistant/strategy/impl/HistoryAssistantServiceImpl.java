/*
 * Rebuilds the application links of a history assistant on publish. All assistant records with the
 * given code are loaded. Their associated goods are merged in first-seen order without duplicates,
 * and the assistant code itself becomes the only app code when there are none. The existing links
 * for the assistant are deleted and one new link per app code is inserted.
 */
package com.drarenor.athena.ania.service.assistant.strategy.impl;

import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.mongo.domain.ApplicationAssistantRelation;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.repository.AppAssistantRelationDao;
import com.drarenor.athena.ania.mongo.repository.AssistantMgDao;
import com.drarenor.athena.ania.service.assistant.strategy.HistoryAssistantService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Publishing a history assistant links it to the goods (applications) it is sold with, or to its
 * own code when it has none; users of a tenant that bought one of them see the assistant.
 */
@Service
public class HistoryAssistantServiceImpl implements HistoryAssistantService {

    @Autowired
    private AssistantMgDao assistantMgDao;

    @Autowired
    private AppAssistantRelationDao appAssistantRelationDao;

    @Override
    public void publish(String assistantCode) {
        List<Assistant> assistants = assistantMgDao.findList(new Query(Criteria.where("assistantCode").is(assistantCode)));
        if (CollectionUtils.isEmpty(assistants)) {
            // No assistant with this code: the existing links are left as they are.
            return;
        }
        Set<String> appCodes = new LinkedHashSet<>();
        assistants.forEach(assistant -> appCodes.addAll(CollectionUtils.emptyIfNull(assistant.getAssociatedGoods())));
        if (appCodes.isEmpty()) {
            // Example: records with goods [A, B] and [B, C] give A, B, C; records with null or
            // empty goods give just the assistant code.
            appCodes.add(assistantCode);
        }
        // Delete-then-insert replaces the whole link set, so links to goods no longer listed on
        // any record disappear.
        appAssistantRelationDao.delete(new Query(Criteria.where("assistantId").is(assistantCode)));
        appAssistantRelationDao.insertAll(appCodes.stream().map(appCode -> ApplicationAssistantRelation.builder()
                .appCode(appCode)
                .assistantId(assistantCode)
                .assistantType(AssistantType.HISTORY_ASSISTANT.getType())
                .build()).collect(Collectors.toList()));
    }
}
