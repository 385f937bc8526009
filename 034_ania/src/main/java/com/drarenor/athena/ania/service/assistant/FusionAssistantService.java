/*
 * Declares the fusion assistant lifecycle and queries: publishing and unpublishing from a publish
 * request, listing assistants for a scene with an auth flag, and three levels of info for one
 * assistant. Base info has an overload that also takes an explicit user, and detail info always
 * takes one.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

public interface FusionAssistantService {
    void publish(FusionAssistantPublishDto req);

    void unPublish(FusionAssistantPublishDto req);

    List<FusionAssistantVo> assistantList(String sceneCode, Boolean authFlag);

    FusionAssistantVo assistantInfo(FusionAssistantInfoDto baseInfoDto);

    FusionAssistantVo assistantBaseInfo(FusionAssistantInfoDto baseInfoDto);

    FusionAssistantVo assistantBaseInfo(FusionAssistantInfoDto baseInfoDto, AuthoredUser authoredUser);

    FusionAssistantVo assistantDetailsInfo(FusionAssistantInfoDto baseInfoDto, AuthoredUser authoredUser);
}
