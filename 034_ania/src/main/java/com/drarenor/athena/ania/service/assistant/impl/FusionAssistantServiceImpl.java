/*
 * Thin facade over PublishAssistantService. Publish and unpublish pass the request straight
 * through. The list and info calls first take the signed-in user from AppAuthContextHolder. The
 * list call also asks CacHelper for the application codes tied to that user's token, so it depends
 * on both the auth context and CAC. The two-argument info methods let callers pass a user
 * explicitly, and the one-argument ones fill it in from the context.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.helper.CacHelper;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.assistant.strategy.PublishAssistantService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fusion assistants are the published assistants: the calls go to PublishAssistantService with the
 * signed-in user and the applications CAC gives that user.
 */
@Service
public class FusionAssistantServiceImpl implements FusionAssistantService {

    @Autowired
    private PublishAssistantService publishAssistantService;

    @Autowired
    private CacHelper cacHelper;

    @Override
    public void publish(FusionAssistantPublishDto req) {
        publishAssistantService.publish(req);
    }

    @Override
    public void unPublish(FusionAssistantPublishDto req) {
        publishAssistantService.unPublish(req);
    }

    @Override
    public List<FusionAssistantVo> assistantList(String clientType, Boolean simple) {
        AuthoredUser user = currentUser();
        // The token for the CAC lookup is the context user's own, so the list is limited to the
        // applications CAC returns for the caller.
        return publishAssistantService.assistantList(user, cacHelper.getCurrentAppCodes(user.getToken()), clientType, simple);
    }

    @Override
    public FusionAssistantVo assistantInfo(FusionAssistantInfoDto baseInfoDto) {
        // The plain info call maps to the detailed view; assistantBaseInfo is the separate
        // base-view path.
        return assistantDetailsInfo(baseInfoDto, currentUser());
    }

    @Override
    public FusionAssistantVo assistantBaseInfo(FusionAssistantInfoDto baseInfoDto) {
        return assistantBaseInfo(baseInfoDto, currentUser());
    }

    @Override
    public FusionAssistantVo assistantBaseInfo(FusionAssistantInfoDto baseInfoDto, AuthoredUser authoredUser) {
        return publishAssistantService.assistantBaseInfo(baseInfoDto, authoredUser);
    }

    @Override
    public FusionAssistantVo assistantDetailsInfo(FusionAssistantInfoDto baseInfoDto, AuthoredUser authoredUser) {
        return publishAssistantService.assistantDetailsInfo(baseInfoDto, authoredUser);
    }

    /**
     * Reads the user bound to the current request's auth context; each public method without a
     * user argument calls it once.
     */
    private static AuthoredUser currentUser() {
        return AppAuthContextHolder.getContext().getAuthoredUser();
    }
}
