/*
 * Contract for the published-assistant strategy: publishing and unpublishing from a publish
 * request, lookups of the stored assistant and of its per-version sub-record, and the base, detail
 * and list views users get. FusionAssistantServiceImpl delegates to it, passing the user and, for
 * lists, the application codes CAC returns for that user.
 */
package com.drarenor.athena.ania.service.assistant.strategy;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

/**
 * Published (fusion) assistants: their publication and the details users see.
 */
public interface PublishAssistantService {

    Integer getAssistantType();

    void publish(FusionAssistantPublishDto dto);

    void unPublish(FusionAssistantPublishDto dto);

    FusionAssistantSub findFusionAssistantSub(String assistantId, String version);

    FusionAssistant findFusionAssistant(String assistantId);

    FusionAssistantVo assistantBaseInfo(FusionAssistantInfoDto param, AuthoredUser authoredUser);

    FusionAssistantVo assistantDetailsInfo(FusionAssistantInfoDto param, AuthoredUser authoredUser);

    List<FusionAssistantVo> assistantList(AuthoredUser authoredUser, List<String> currentAppCodes, String clientType, Boolean simple);
}
