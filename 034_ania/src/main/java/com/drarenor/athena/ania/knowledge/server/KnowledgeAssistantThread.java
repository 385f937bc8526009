/*
 * Spring service that holds the assistant and scene lookups, token service, Redis template,
 * message mapper and helpers used for knowledge requests. It also holds the private knowledge-type
 * code and the chat-file API key read from configuration. Its one entry point takes the request,
 * an ApplicationContext, a message id and the authorized user.
 */
package com.drarenor.athena.ania.knowledge.server;

import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.knowledge.server.dto.KnowledgeAssistantRequestDto;
import com.drarenor.athena.ania.mapper.mongo.AsaKnowledgeMessageMapper;
import com.drarenor.athena.ania.mongo.repository.AssistantDao;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class KnowledgeAssistantThread {
    private static final Logger log = LoggerFactory.getLogger(KnowledgeAssistantThread.class);
    @Resource
    private TokenVerifyService tokenVerifyService;
    @Resource
    private AssistantSceneDao assistantSceneDao;
    @Resource
    private KmHelper kmHelper;
    @Resource
    private IamHelper iamHelper;
    @Resource
    private EnvProperties envProperties;
    @Resource
    private AsaKnowledgeMessageMapper asaKnowledgeMessageMapper;
    @Resource
    private RedisTemplate<String, String> redisTemplate;
    @Resource
    private AssistantDao assistantDao;

    /**
     * 租户私有知识库代码
     */
    public static final String PRIVATE_KNOWLEDGE_TYPE = "private";
    /**
     * Read from the same chatFile.digi-kai-api-key property that the component uses for its
     * private knowledge route.
     */
    @Value("${chatFile.digi-kai-api-key}")
    private String digiKaiChatApiKey;

    public void dispatchKnowledgeBase(KnowledgeAssistantRequestDto knowledgeAssistantRequestDto, ApplicationContext applicationContext,String uniId, AuthoredUser authoredUser){
    }
}
