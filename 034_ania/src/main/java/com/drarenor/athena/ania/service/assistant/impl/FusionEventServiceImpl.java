/*
 * Dispatches agent-platform events on fusion assistants by eventType, after the request has
 * checked itself. A published event first goes to FusionAssistantService.publish. The stored
 * sub-record for each assistantId and version pair in the event is then looked up. The records
 * found are sent to SKC together with the assistant ids and the request. An unpublish event goes
 * only to FusionAssistantService, and any other type raises ServiceException.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.common.enums.PublicEventTypeEnum;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantSubMgDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.assistant.FusionEventService;
import com.drarenor.athena.ania.service.assistant.SkcService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Events of the agent platform about fusion assistants: a publication stores the assistants and
 * publishes them to SKC, an unpublication hides them.
 */
@Service
public class FusionEventServiceImpl implements FusionEventService {

    @Autowired
    private FusionAssistantService fusionAssistantService;

    @Autowired
    private FusionAssistantSubMgDao fusionAssistantSubMgDao;

    @Autowired
    private SkcService skcService;

    @Override
    public void event(FusionAssistantPublishDto req) {
        req.check();
        if (PublicEventTypeEnum.ASSISTANT_PUBLISHED.getType().equals(req.getEventType())) {
            // Publish runs before the sub-record lookup below; any sub-record not found at lookup
            // time is dropped by the nonNull filter.
            fusionAssistantService.publish(req);
            // Event entries whose assistantId and version have no stored sub-record are skipped.
            // For example, 3 entries with only 2 stored records send 2 subs to SKC while
            // getAssistantIds still carries all the ids.
            List<FusionAssistantSub> subs = req.getEvent().stream()
                    .map(e -> fusionAssistantSubMgDao.findByAssistantIdAndVersion(e.getString("assistantId"), e.getString("version")))
                    .filter(Objects::nonNull).collect(Collectors.toList());
            skcService.skcPublish(req.getAssistantIds(), subs, req);
        } else if (PublicEventTypeEnum.ASSISTANT_UNPUBLISH.getType().equals(req.getEventType())) {
            fusionAssistantService.unPublish(req);
        } else {
            throw new ServiceException("unknown eventType " + req.getEventType());
        }
    }
}
