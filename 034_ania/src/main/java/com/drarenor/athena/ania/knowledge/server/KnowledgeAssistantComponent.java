/*
 * Turns a knowledge-assistant question into a streamed server-sent-events call to a knowledge
 * service, and returns an SseEmitter that receives the stream. processQuestion first creates a
 * random id and an emitter. It then calls dispatchKnowledgeRequest, which loads the assistant for
 * the tenant's version and picks one of two routes from the assistant's knowledge type. The scene
 * route uses a tenant virtual token cached in Redis. The private route posts to a QA chat-file
 * endpoint with the current user's token and a configured API key. Both routes add recent
 * question/answer history through addHistoryParam, and any dispatch failure is reported through
 * the emitter component instead of being thrown.
 */
package com.drarenor.athena.ania.knowledge.server;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.configuration.KnowledgeAccountConfig;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.knowledge.client.sse.EventStreamClient;
import com.drarenor.athena.ania.knowledge.client.sse.KnowledgeEventSourceListener;
import com.drarenor.athena.ania.knowledge.server.dto.HistoryItem;
import com.drarenor.athena.ania.knowledge.server.dto.KnowledgeAssistantRequestDto;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.mongo.repository.AssistantDao;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.util.ImMessageUtils;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.Resource;

import okhttp3.sse.EventSourceListener;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component
public class KnowledgeAssistantComponent {
    private static final Logger log = LoggerFactory.getLogger(KnowledgeAssistantComponent.class);
    @Resource
    private TokenVerifyService tokenVerifyService;
    @Resource
    private AssistantSceneDao assistantSceneDao;
    @Resource
    private KmHelper kmHelper;
    @Resource
    private KnowledgeSseEmitterComponent knowledgeSseEmitterComponent;
    @Resource
    private EnvProperties envProperties;
    @Resource
    private RedisTemplate<String, String> redisTemplate;
    @Resource
    private AssistantDao assistantDao;
    @Resource
    private KnowledgeAccountConfig knowledgeAccountConfig;
    @Resource
    private MessageMongoMapper messageMongoMapper;
    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;
    @Resource
    private IamHelper iamHelper;

    /**
     * Passed to executeSSE only on the private knowledge route; the scene route passes null in its
     * place.
     */
    @Value("${chatFile.digi-kai-api-key}")
    private String digiKaiChatApiKey;
    /**
     * 租户私有知识库代码
     */
    public static final String PRIVATE_KNOWLEDGE_TYPE = "private";

    /**
     * Sends uniId as messageId so that streamed events can be matched to the emitter registered
     * under the same id. A missing assistant or scene raises a BusinessException whose message is
     * in simplified or traditional Chinese, chosen by the SSE language.
     */
    public void dispatchKnowledgeRequest(KnowledgeAssistantRequestDto knowledgeAssistantRequestDto, String uniId){
        // The tenant version decides which version of the assistant and scene definitions is read.
        String tenantVersion = kmHelper.getTenantVersion(knowledgeAssistantRequestDto.getTenantId());
        String language = LanguageUtils.processSseLanguage();

        //查询助理和系统知识库
        Assistant assistant = assistantDao.findAllByAssistantCodeAndVersion(knowledgeAssistantRequestDto.getAssistantCode(), tenantVersion);
        if (Objects.isNull(assistant)) {
            String msg = LocalsEnum.isCn(language) ? "抱歉，您请求的助理无权限或不存在，请咨询租户管理员。" : "抱歉，您請求的助理無權限或不存在，請諮詢租戶管理員。";
            throw BusinessException.create(msg);
        }

        JSONObject param = new JSONObject();
        param.put("question",knowledgeAssistantRequestDto.getText());
        param.put("messageId",uniId);
        param.put("knowledgeType",assistant.getKnowledgeType());

        // Any knowledgeType other than exactly "private", null included, takes the scene route.
        if (!PRIVATE_KNOWLEDGE_TYPE.equals(assistant.getKnowledgeType())) {
            //判断参考文档的方法开关
            if(knowledgeAccountConfig.isReferencedAttachmentSwitch() && knowledgeAccountConfig.getReferencedAttachmentAssistants().contains(knowledgeAssistantRequestDto.getAssistantCode())){
                // These two keys are added only when the referenced-attachment switch is on and
                // this assistant code is in the configured list.
                param.put("assitantCode",knowledgeAssistantRequestDto.getAssistantCode());
                param.put("showFile",true);
            }
            //查询助理所对应的知识库场景
            AssistantScene assistantScene = assistantSceneDao.findAllByAssistantCodeAndCodeAndVersion(knowledgeAssistantRequestDto.getAssistantCode(), knowledgeAssistantRequestDto.getAssistantSceneCode(),tenantVersion);

            if (Objects.isNull(assistantScene)) {
                String msg = LocalsEnum.isCn(language) ? "抱歉，您请求的知识库无权限或不存在，请咨询租户管理员。" : "抱歉，您請求的知識庫無權限或不存在，請諮詢租戶管理員。";
                throw BusinessException.create(msg);
            }
            // History is added only after the scene is found, because historyNum is read from the
            // scene's knowledge base.
            addHistoryParam(knowledgeAssistantRequestDto, param, assistantScene);

            // Tokens are cached in Redis per tenant id from the scene's public identity and kept
            // for one day. On a blank or missing value, a new virtual token is fetched and stored,
            // so the lookup is not repeated for every question.
            String tenantId = assistantScene.getPublicIdentity().getString("tenantId");
            String token = redisTemplate.opsForValue().get(tenantId);
            if(StringUtils.isBlank(token)) {
                token = tokenVerifyService.queryApiVirtualToken(tenantId);
                redisTemplate.opsForValue().set(tenantId, token, 1, TimeUnit.DAYS);
            }
            String kbAssistantCode = assistantScene.getKnowledgeBase().getString("assistantCode");
            String requestUrl;
            // 特定知识库改走UTAS服务地址
            if ("daa4e1b1bdfdab04".equals(kbAssistantCode)) {
                requestUrl = envProperties.getUtasUri() + "/api/ai/ddbs/" + kbAssistantCode;
            } else {
                requestUrl = envProperties.getKnowledgeUri() + kbAssistantCode;
                log.info("knowledge assistant url:{}，请求知识助理的参数:{}",requestUrl,JSON.toJSONString(param));
            }
            EventSourceListener sseListener = new KnowledgeEventSourceListener();
            // No API key on this route; the tenant virtual token alone authenticates the call.
            EventStreamClient.executeSSE(requestUrl,null, token, sseListener, param, language, getExecuteFunctions(null));
        } else {
            // The private route asks for streaming, gives a language label in simplified or
            // traditional Chinese, and uses a fixed rootDirectory of 3.
            param.put("stream", true);
            param.put("language", LocalsEnum.isCn(language) ? "简体中文" : "繁體中文");
            param.put("rootDirectory", 3);
            AssistantScene assistantScene = new AssistantScene();
            assistantScene.getKnowledgeBase().getInteger("historyNum");
            // A stand-alone scene with historyNum 3 lets addHistoryParam be reused, so this route
            // always asks for the three latest messages.
            JSONObject knowledgeBase = new JSONObject();
            knowledgeBase.fluentPut("historyNum",3);
            assistantScene.setKnowledgeBase(knowledgeBase);
            addHistoryParam(knowledgeAssistantRequestDto, param, assistantScene);
            // Takes the caller's token from the auth context, so this route needs an authenticated
            // request context on the current thread.
            String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
            String requestUrl = envProperties.getQaUri() + "/restful/standard/kcf/isv/api/v2/qa/chatfile";
            log.info("knowledge assistant url:{}，请求知识助理的参数:{}",requestUrl,JSON.toJSONString(param));
            EventSourceListener sseListener = new KnowledgeEventSourceListener();
            EventStreamClient.executeSSE(requestUrl,digiKaiChatApiKey, token, sseListener, param, language, getExecuteFunctions(null));
        }
    }

    /**
     * The emitter is created and registered before dispatch, so events that arrive early have a
     * target. If creation or dispatch throws, requestFail reports the error under the same id. The
     * returned emitter is null if its creation itself failed.
     */
    public SseEmitter processQuestion(KnowledgeAssistantRequestDto requestParam){
        // Gives a 32-character hex id: a random UUID with its dashes removed.
        String uniId = UUID.randomUUID().toString().replace("-", "");
        SseEmitter sseEmitter = null;
        try{
            sseEmitter = knowledgeSseEmitterComponent.generateSseEmitter(uniId,requestParam);
            dispatchKnowledgeRequest(requestParam,uniId);
        }catch (Exception e) {
            log.error("dispatchKnowledgeRequest is error requestParam:{}", JSON.toJSONString(requestParam), e);
            knowledgeSseEmitterComponent.requestFail(uniId, LanguageUtils.processSseLanguage(), e);
        }
        return sseEmitter;
    }

    /**
     * 添加历史参数
     */
    private void  addHistoryParam(KnowledgeAssistantRequestDto knowledgeAssistantRequestDto, JSONObject param, AssistantScene assistantScene){
        // Always writes historyFlag and historyList. When history is off or the lookup fails, they
        // are false and an empty list. The flag becomes true only when at least one stored
        // knowledge message is found.
        Integer historyNum = assistantScene.getKnowledgeBase().getInteger("historyNum");
        boolean historyFlag = Boolean.FALSE;
        List<HistoryItem> historyList = new ArrayList<>();
        try{
            // A null, zero or negative historyNum skips the lookup. For example, with historyNum
            // 3, the latest 3 IM logs between from and to are read and ImMessageUtils extracts
            // their ids. The stored answers for those ids become question/answer pairs, in the
            // order findByIdIn returns them.
            if (historyNum!=null && historyNum > 0){
                //查询助理会话中最近的历史数量
                List<ImMessageLog> imMessageLogList = messageMongoMapper.getLatestMessages(knowledgeAssistantRequestDto.getFrom(), historyNum, knowledgeAssistantRequestDto.getTo(), null);
                List<String> historyIdList = ImMessageUtils.questionAnswersHistory(imMessageLogList);
                List<AsaKnowledgeMessage> asaKnowledgeMessageList = null;
                if (CollectionUtils.isNotEmpty(historyIdList)) {
                    asaKnowledgeMessageList = asaKnowledgeMessageDao.findByIdIn(historyIdList);
                }
                if (CollectionUtils.isNotEmpty(asaKnowledgeMessageList)) {
                    historyFlag =Boolean.TRUE;
                    for (AsaKnowledgeMessage asaKnowledgeMessage : asaKnowledgeMessageList) {
                        HistoryItem historyItem=new HistoryItem();
                        historyItem.setQuestion(asaKnowledgeMessage.getQuestion());
                        historyItem.setAnswer(asaKnowledgeMessage.getMsg());
                        historyList.add(historyItem);
                    }
                }
            }
        }catch (Exception ex){
            // Lookup errors are logged and swallowed, so the question is still sent without
            // history.
            log.error("addHistoryParam is error historyNum:{}", historyNum, ex);
        }
        param.put("historyFlag",historyFlag);
        param.put("historyList",historyList);
    }

    /**
     * Gives executeSSE a "routerKey" function. When routerKey is blank, as with the null both
     * routes pass, the function takes the tenant id from the user token through IamHelper.
     */
    private Map<String, Function> getExecuteFunctions(String routerKey) {
        Map<String, Function> functionMap = new HashMap<>();
        Function<String, String> getTenantIdFunction = (userToken) -> {
            return StrUtil.isNotBlank(routerKey) ? routerKey : iamHelper.getTenantIdFromToken(userToken);
        };
        functionMap.put("routerKey", getTenantIdFunction);
        return functionMap;
    }

}
