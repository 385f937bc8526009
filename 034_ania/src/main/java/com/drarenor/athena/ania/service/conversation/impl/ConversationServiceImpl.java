/*
 * Lists, reads and maintains a user's conversations by combining conversations stored in Mongo
 * with sessions fetched from the skc service through SkcHelper. In the merged listing, Mongo
 * conversations come first, and skc sessions continue after the last Mongo row, so the paging code
 * turns a global page into an skc page plus an offset. Each Mongo conversation is enriched with
 * assistant details, message and read indexes, and the type of its last message. Marking messages
 * read and creating long conversations each take a Redis lock through RedisLock, released in
 * finally only when acquired. ConversationIndexService holds the per-conversation indexes, and
 * creation initializes them before the document is inserted.
 */
package com.drarenor.athena.ania.service.conversation.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.common.enums.ConvMsgContentTypeEnum;
import com.drarenor.athena.ania.common.enums.ConversationTypeEnum;
import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.dto.conversation.ConversationListVo;
import com.drarenor.athena.ania.dto.conversation.ConversationQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationReadDto;
import com.drarenor.athena.ania.dto.conversation.ConversationVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.helper.SkcHelper;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.ConversationDao;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.service.notice.NoticeService;
import com.drarenor.athena.ania.util.DateUtils;
import com.drarenor.athena.ania.util.IdSnowflake;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class ConversationServiceImpl implements ConversationService {
    @Resource
    private SkcHelper skcHelper;
    @Resource
    private RedisLock redisLock;
    @Resource
    private ConversationDao conversationDao;
    @Resource
    private ConversationMessageDao conversationMessageDao;
    @Resource
    private ConversationIndexService conversationIndexService;
    @Resource
    private EnvProperties envProperties;
    @Resource
    private NoticeService noticeService;
    /**
     * Injected lazily, so the assistant service bean is resolved on first use rather than when
     * this service is built.
     */
    @Lazy
    @Resource
    private FusionAssistantService fusionAssistantService;
    /**
     * Lock hold time passed to RedisLock.tryLock by both read and creatConversation; its unit is
     * whatever RedisLock applies.
     */
    private static final long SEND_MESSAGE_LOCK = 5000L;
    @Resource
    private KmHelper kmHelper;

    @Override
    public ConversationListVo getConversations(ConversationQueryDto param) {
        ConversationListVo result = new ConversationListVo();
        result.setPage(param.getPage());
        result.setPageSize(param.getPageSize());
        List<ConversationVo> conversationVoList = new ArrayList<>();
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        if (!"nna".equals(param.getQueryType())) {
            //1.从mongo查询用户的会话列表
            List<Conversation> conversationList = conversationDao.queryUserConversation(authoredUser, null, param.getPageSize(), param.getPage());

            //按助手类型查询会话所属助手的基础信息
            if (CollectionUtils.isNotEmpty(conversationList)) {
                Map<String, FusionAssistantVo> fusionAssistantMap = new HashMap<>();
                // Groups agent ids by assistant type; the sets deduplicate ids, so each assistant
                // is fetched once however many conversations share it. Conversations with a null
                // agentType are left out of the lookup.
                Map<Integer, Set<String>> assistantMap = conversationList.stream().filter(item -> Objects.nonNull(item.getAgentType())).collect(Collectors.groupingBy(Conversation::getAgentType, Collectors.mapping(Conversation::getAgentId, Collectors.toSet())));
                if (MapUtils.isNotEmpty(assistantMap)) {
                    Set<String> historyAssistants = assistantMap.get(AssistantType.HISTORY_ASSISTANT.getType());
                    if (CollectionUtils.isNotEmpty(historyAssistants)) {
                        // Only history assistants are looked up with the tenant version; publish
                        // assistants are fetched without one.
                        String tenantVersion = kmHelper.getTenantVersion(authoredUser.getTenantId());
                        historyAssistants.forEach(agentId -> {
                            FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(FusionAssistantInfoDto.builder()
                                    .assistantId(agentId).assistantType(AssistantType.HISTORY_ASSISTANT.getType()).version(tenantVersion).auth(false).build(),authoredUser);
                            fusionAssistantMap.put(agentId, fusionAssistantVo);
                        });
                    }
                    Set<String> publishAssistants = assistantMap.get(AssistantType.PUBLISH_ASSISTANT.getType());
                    if (CollectionUtils.isNotEmpty(publishAssistants)) {
                        publishAssistants.forEach(agentId -> {
                            FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(FusionAssistantInfoDto.builder()
                                    .assistantId(agentId).assistantType(AssistantType.PUBLISH_ASSISTANT.getType()).auth(false).build(),authoredUser);
                            fusionAssistantMap.put(agentId, fusionAssistantVo);
                        });
                    }
                }
                for (Conversation conversation : conversationList) {
                    // Agents of other types have no entry in the map, so the conversation keeps
                    // its stored icon and title.
                    ConversationVo conversationVo = transformConversation2Vo(conversation, fusionAssistantMap.get(conversation.getAgentId()));
                // The "latest" query type skips the per-conversation message lookup, so
                // messageType and sessionContent stay unset.
                if(!"latest".equals(param.getQueryType())){
                    //2.查询最后一条消息的类型
                    if (Objects.nonNull(conversationVo.getMessageIndex()) && conversationVo.getMessageIndex() > 0) {
                        ConversationMessage message = conversationMessageDao.getMessageByConversationIdAndIndex(
                                conversationVo.getConversationId(), conversationVo.getMessageIndex());
                        if (Objects.nonNull(message)) {
                            List<Map> contentMap = message.getContent();
                            String messageType = "general";
                            if (CollectionUtils.isNotEmpty(contentMap)) {
                                // The first item whose type matches CUST, FILE or PIC decides the
                                // type, and items with no type are skipped. For example,
                                // [{type:text,text:"Hi"},{type:pic}] yields "picture" and no
                                // session content.
                                for (Map contentItem : contentMap) {
                                    if (contentItem.get("type") == null) {//避免message内容没有意义
                                        continue;
                                    }
                                    if (ConvMsgContentTypeEnum.CUST.getCode().equalsIgnoreCase((String) contentItem.get("type"))) {
                                        messageType = "card";
                                        break;
                                    }
                                    if (ConvMsgContentTypeEnum.FILE.getCode().equalsIgnoreCase((String) contentItem.get("type"))) {
                                        messageType = "file";
                                        break;
                                    }
                                    if (ConvMsgContentTypeEnum.PIC.getCode().equalsIgnoreCase((String) contentItem.get("type"))) {
                                        messageType = "picture";
                                        break;
                                    }
                                }
                                //填充内容
                                if ("general".equals(messageType)) {
                                    StringBuilder sessionContent = new StringBuilder();
                                    for (Map contentItem : contentMap) {
                                        sessionContent.append(Objects.toString(contentItem.get("text"), ""));
                                    }
                                    conversationVo.setSessionContent(sessionContent.toString());
                                }
                            }
                            conversationVo.setMessageType(messageType);
                        }
                    }
                  }
                    conversationVoList.add(conversationVo);
                }
            }

            //3. 如果nna会话列表小于pageSize，那么判断skc的会话列表是否包含下一页，并且合并结果集返回
            if (conversationList.size() < param.getPageSize()) {
                int skcPage = 0;
                int skcPageSize = param.getPageSize();
                int offset = 0;
                // When this page holds some Mongo rows, skc page 1 supplies exactly the missing
                // rows; with pageSize 10 and 3 Mongo rows, it asks for 7.
                if (conversationList.size() > 0) {
                    //已经查询完nna的会话，查询skc会话的第一页
                    skcPageSize = param.getPageSize() - conversationList.size();//需要取的数量
                } else {
                    //已经没有nna的会话了，剩下的都是skc的会话了
                    //查询nna会话的总量
                    Long nanaConversationCount = conversationDao.queryUserConversationCount(authoredUser, null);
                    //计算skc本页开始前的会话总量
                    long skcPageBegin = (param.getPage() - 1) * param.getPageSize() - nanaConversationCount;
                    if (skcPageBegin > 0) {
                        skcPage = Long.valueOf(skcPageBegin).intValue() / param.getPageSize();
                    }
                    //本页第一条skc会话
                    if (nanaConversationCount % param.getPageSize() > 0) {
                        offset = param.getPageSize() - Long.valueOf(nanaConversationCount % param.getPageSize()).intValue();
                    }
                }

                // skcPage is zero-based here, while the skc query takes one-based pages, hence the
                // +1.
                JSONObject skcSessionResponse = skcHelper.queryAgentSessionList(param.getQueryType(), skcPage + 1, skcPageSize, authoredUser.getToken());
                if (skcSessionResponse != null && MapUtils.isNotEmpty(skcSessionResponse)) {
                    int skcSessionTotal = skcSessionResponse.getIntValue("total");
                    if(skcSessionTotal > 0) {//有可用会话，转换会话列表的数据结构
                        List<Map> skcSessionList = (List<Map>) skcSessionResponse.get("rows");
                        // A nonzero offset means this page straddles two skc pages. Both are read,
                        // concatenated and cut to pageSize rows starting at offset.
                        if (offset > 0) {
                            //多取一页，然后跳过一些会话
                            JSONObject skcNextResponse = skcHelper.queryAgentSessionList(param.getQueryType(), skcPage + 2, param.getPageSize(), authoredUser.getToken());
                            if (skcNextResponse != null && skcNextResponse.get("rows") != null) {
                                skcSessionList = new ArrayList<>(skcSessionList);
                                skcSessionList.addAll((List<Map>) skcNextResponse.get("rows"));
                                // The response is swapped so that hasNextPage below describes the
                                // second, later skc page.
                                skcSessionResponse = skcNextResponse;
                            }
                            int offsetEnd = param.getPageSize() + offset;
                            // Clamps the window when skc has fewer rows left; if the offset
                            // already lies past the end, the page gets no skc rows.
                            if (skcSessionList.size() < offsetEnd) {
                                offsetEnd = skcSessionList.size();
                            }
                            skcSessionList = offset < offsetEnd ? skcSessionList.subList(offset, offsetEnd) : new ArrayList<>();//取一页
                        }
                        conversationVoList.addAll(transformSkcSession2Vo(skcSessionList));
                        result.setHasNextPage(skcSessionResponse.getBoolean("hasNextPage"));
                    }else{//无可用会话
                        result.setHasNextPage(false);
                    }
                } else {
                    //否则返回nna小于pageSize时，说明skc没有下一页，并且只有nna的会话列表返回
                    result.setHasNextPage(false);
                }
            } else {
                //4. 否则返回nna行数等于pageSize时，判断nna有没有下一页，并且查询skc的会话列表，skc是否有会话
                //（1）查询nna会话总量
                Long nanaConversationCount = conversationDao.queryUserConversationCount(authoredUser, null);
                if (nanaConversationCount > (param.getPage() * param.getPageSize())) {
                    result.setHasNextPage(true);
                } else if (nanaConversationCount == (param.getPage() * param.getPageSize())) {
                    //查询下一页是否有skc会话
                    JSONObject skcSessionResponse = skcHelper.queryAgentSessionList(param.getQueryType(), 1, param.getPageSize(), authoredUser.getToken());
                    if (skcSessionResponse != null && MapUtils.isNotEmpty(skcSessionResponse)) {
                        int skcSessionTotal = skcSessionResponse.getIntValue("total");
                        if(skcSessionTotal > 0){//有可用会话
                            result.setHasNextPage(true);
                        }else{
                            result.setHasNextPage(false);//无可用会话，沒有下一頁
                        }
                    } else {
                        result.setHasNextPage(false);
                    }
                } else {
                    result.setHasNextPage(false);
                }
            }
        }else{
            //来源skc的会话列表
            JSONObject skcSessionResponse = skcHelper.queryAgentSessionList(param.getQueryType(), param.getPage(), param.getPageSize(), authoredUser.getToken());
            if (skcSessionResponse != null && MapUtils.isNotEmpty(skcSessionResponse)) {
                int skcSessionTotal = skcSessionResponse.getIntValue("total");
                if(skcSessionTotal > 0) {//有可用会话
                    List<Map> skcSessionList = (List<Map>) skcSessionResponse.get("rows");
                    conversationVoList = transformSkcSession2Vo(skcSessionList);
                    result.setHasNextPage(skcSessionResponse.getBoolean("hasNextPage"));
                }else{//无可用会话
                    result.setHasNextPage(false);
                }
            } else {
                result.setHasNextPage(false);
            }
        }
        // 按照 updateTime 降序排列
        Collections.sort(conversationVoList, (o1, o2) -> o2.getUpdateTime().compareTo(o1.getUpdateTime()));
        result.setConversationList(conversationVoList);
        return result;
    }

    /**
     * conversation转vo
     *
     * @param conversation
     * @return
     */
    private ConversationVo transformConversation2Vo(Conversation conversation, FusionAssistantVo fusionAssistantVo) {
        String agentId = conversation.getAgentId();
        String iconUrl = conversation.getIconUrl();
        String title = conversation.getTitle();
        ConversationVo conversationVo = new ConversationVo();
        if (fusionAssistantVo != null) {
            conversationVo.setVersion(fusionAssistantVo.getVersion());
            conversationVo.setClientType(fusionAssistantVo.getClientType());
            iconUrl = fusionAssistantVo.getIconUrl();
            if(DialogueModeEnum.longDialogueMode.equals(fusionAssistantVo.getDialogueModeEnum())){
                title = fusionAssistantVo.getAssistantName();
            }
        }
        conversationVo.setId(conversation.getId());
        conversationVo.setConversationId(conversation.getConversationId());
        conversationVo.setConversationType(conversation.getConversationType());
        conversationVo.setIconUrl(iconUrl);
        conversationVo.setAgentId(agentId);
        conversationVo.setUserId(conversation.getUserId());
        conversationVo.setTenantId(conversation.getTenantId());
        conversationVo.setTitle(title);
        conversationVo.setSessionTitle(conversation.getSessionTitle());
        conversationVo.setSectionId(conversation.getSectionId());
        conversationVo.setUpdateTime(conversation.getUpdateTime());
        conversationVo.setStatus(conversation.getStatus());
        conversationVo.setAgentType(conversation.getAgentType());
        conversationVo.setMessageIndex(conversationIndexService.getMaxIndex(conversation.getUserId(), conversation.getConversationId(), conversation.getAgentType()));
        conversationVo.setReadMessageIndex(conversationIndexService.getReadIndex(conversation.getUserId(), conversation.getConversationId()));

        return conversationVo;
    }

    /**
     * skc的会话格式转为us的会话格式
     *
     * @param skcSessionList
     * @return
     */
    private List<ConversationVo> transformSkcSession2Vo(List<Map> skcSessionList) {
        List<ConversationVo> conversationVoList = new ArrayList<>();
        for (Map<String,String> skcSession : skcSessionList) {
            String fileId = skcSession.get("skillIcon");
            String skillIconUrl = envProperties.getDmcUri() + "/api/dmc/v2/file/KSC/preview/" + fileId;
            ConversationVo conversationVo = new ConversationVo();
            conversationVo.setId(skcSession.get("id"));
            conversationVo.setConversationType(ConversationTypeEnum.THIRD.getType());
            conversationVo.setIconUrl(skillIconUrl);
            conversationVo.setAgentId(skcSession.get("subscriptionCode"));
            conversationVo.setUserId(skcSession.get("createId"));
            conversationVo.setTitle(skcSession.get("sessionTitle"));
            conversationVo.setSessionTitle(skcSession.get("sessionTitle"));
            conversationVo.setSectionId(skcSession.get("sessionId"));
            conversationVo.setStatus(1);
            conversationVo.setAgentType(AssistantType.EMBEDDED_ASSISTANT.getType());
            conversationVo.setMessageType(skcSession.get("messageType"));
            conversationVo.setSessionContent(skcSession.get("sessionContent"));
            conversationVo.setSuperSessionId(skcSession.get("superSessionId"));
            conversationVo.setSessionId(skcSession.get("sessionId"));

            //重新设置conversationId，如果有superSessionId，使用superSessionId作为conversationId
            String conversationId = StringUtils.isNotBlank(conversationVo.getSuperSessionId()) ? conversationVo.getSuperSessionId() : conversationVo.getSessionId();
            conversationVo.setConversationId(conversationId);

            conversationVo.setSkillIcon(skillIconUrl);
            conversationVo.setSkillName(skcSession.get("skillName"));
            conversationVo.setSkillId(skcSession.get("skillId"));
            conversationVo.setSubscriptionCode(skcSession.get("subscriptionCode"));
            conversationVo.setTenantName(skcSession.get("tenantName"));
            conversationVo.setTenantsid(skcSession.get("tenantsid"));
            conversationVo.setTenantId(skcSession.get("tenantId"));
            conversationVo.setCreateId(skcSession.get("createId"));
            conversationVo.setCreateName(skcSession.get("createName"));
            conversationVo.setCreateTime(skcSession.get("createTime"));
            //转换时间
            if(StringUtils.isNotBlank(skcSession.get("updateTime"))){
                Long updateTime = DateUtils.dataStr2Timestamp(skcSession.get("updateTime"));
                if(updateTime > 0){
                    conversationVo.setUpdateTime(updateTime);
                }else{
                    Long createTime = DateUtils.dataStr2Timestamp(skcSession.get("createTime"));
                    conversationVo.setUpdateTime(createTime);
                }
            }else{
                Long createTime = DateUtils.dataStr2Timestamp(skcSession.get("createTime"));
                conversationVo.setUpdateTime(createTime);
            }
            conversationVoList.add(conversationVo);
        }
        return conversationVoList;
    }

    /**
     * 获取会话
     *
     * @param conversationId
     * @param userId
     * @return
     */
    @Override
    public ConversationVo getConversationInfo(String conversationId, String userId) {
        ConversationVo conversationInfo = null;
        Conversation nanaConversation = conversationDao.queryConversationById(conversationId, userId);
        if (nanaConversation != null) {
            conversationInfo = transformConversation2Vo(nanaConversation, null);
        }
        return conversationInfo;
    }

    /**
     * 获取数字助理的最新会话信息
     *
     * @param agentId
     * @return
     */
    @Override
    public ConversationVo getAgentLatestConversationInfo(String agentId) {
        ConversationVo conversationInfo = null;
        //查詢會話
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        Conversation nanaConversation = conversationDao.queryLatestConversationByAgentId(authoredUser.getTenantId(), authoredUser.getUserId(), agentId);
        if (nanaConversation != null) {
            conversationInfo = transformConversation2Vo(nanaConversation, null);
        }

        return conversationInfo;
    }

    /**
     * 更新消息点赞状态
     *
     * @param conversationId
     * @param messageId
     * @param feedback
     */
    @Override
    public void updateMessageFeedback(String conversationId, String messageId, Integer feedback) {
        conversationMessageDao.updateFeedback(conversationId, messageId, feedback);
    }

    /**
     * 已读消息
     */
    @Override
    public boolean read(ConversationReadDto dto, AuthoredUser authoredUser) {
        if (!conversationDao.isExitConversation(dto.getConversationId(), authoredUser.getTenantId(), authoredUser.getUserId())) {
            return false;
        }
        // Locks per conversation id, so concurrent reads of the same conversation cannot write the
        // read index out of order.
        String lockKey = "ania:assistant:read:" + dto.getConversationId();
        String tryLock = redisLock.tryLock(lockKey, SEND_MESSAGE_LOCK);
        try {
            if (!Objects.nonNull(tryLock)) {
                return false;
            }
            Integer readIndex = conversationIndexService.getReadIndex(authoredUser.getUserId(), dto.getConversationId());
            if (dto.getReadIndex() < readIndex) {
                return false;
            }
            conversationIndexService.updateConversationReadIndex(authoredUser.getUserId(), dto.getConversationId(), dto.getReadIndex());
            noticeService.conversationEvent(MessageAction.UPDATE, Conversation.builder().conversationId(dto.getConversationId()).tenantId(authoredUser.getTenantId()).userId(authoredUser.getUserId()).build());
            return true;
        } finally {
            if (Objects.nonNull(tryLock)) {
                redisLock.unlock(lockKey, tryLock);
            }
        }
    }

    /**
     * 生成sectionId,当已存在消息时更新id，避免消息混乱
     *
     * @param conversationId
     * @return
     */
    @Override
    public String newSection(String conversationId) {
        Conversation conversation = conversationDao.queryConversationById(conversationId, AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        if (Objects.isNull(conversation)) {
            throw BusinessException.create("Conversation is not exist");
        }
        ConversationMessage message = conversationMessageDao.getLastMessageByConversationId(conversationId);
        if (Objects.isNull(message)) {
            return conversation.getSectionId();
        }
        // 判断当前sectionId未被使用时，就无需更新
        if (conversation.getSectionId().equals(message.getSectionId())) {
            //生成新的问答会话的sectionId
            String newSectionId = IdSnowflake.snowflakeIdStr();
            // 更新mongoDB，保持更新时间不变
            Query query = new Query();
            query.addCriteria(Criteria.where("conversationId").is(conversationId));
            // Only sectionId is set, and the update matches on conversationId alone, without the
            // user filter used in the lookup above.
            conversationDao.update(query, new Update().set("sectionId", newSectionId));
            return newSectionId;
        }
        return conversation.getSectionId();
    }

    @Override
    public ConversationVo createOrQueryLongDialogueConversationInfo(FusionAssistantVo fusionAssistant, AuthoredUser authoredUser) {
        if (!DialogueModeEnum.longDialogueMode.equals(fusionAssistant.getDialogueModeEnum())) {
            return null;
        }
        Conversation conversation = queryAgentConversation(fusionAssistant.getAssistantId(), authoredUser.getUserId(), authoredUser.getTenantId(), ConversationTypeEnum.LONG);
        if (Objects.isNull(conversation)) {
            conversation = creatConversation(fusionAssistant.getAssistantName(), fusionAssistant, authoredUser.getUserId(), authoredUser.getTenantId());
        }
        return transformConversation2Vo(conversation,fusionAssistant);
    }

    /**
     * Finds one conversation of the user for an agent; a null conversationType drops the type
     * filter.
     */
    public Conversation queryAgentConversation(String agentId, String userId, String tenantId, ConversationTypeEnum conversationType) {
        Criteria criteria = conversationDao.baseCriteria(tenantId, userId)
                .and("agentId").is(agentId);
        if (Objects.nonNull(conversationType)) {
            criteria.and("conversationType").is(conversationType.getType());
        }
        return conversationDao.findOne(new Query(criteria));
    }

    @Override
    public Conversation getConversation(String conversationId, ConversationTypeEnum conversationType, String tenantId, String userId) {
        Criteria criteria = conversationDao.baseCriteria(tenantId, userId)
                .and("conversationId").is(conversationId);
        if (Objects.nonNull(conversationType)) {
            criteria.and("conversationType").is(conversationType.getType());
        }
        return conversationDao.findOne(new Query(criteria));
    }

    @Override
    public void deleteConversation(List<String> conversationIds, AuthoredUser authoredUser) {
        Query query = new Query();
        query.addCriteria(conversationDao.baseCriteria(authoredUser.getTenantId(), authoredUser.getUserId())
                .and("conversationId").in(conversationIds)
                .and("conversationType").is(ConversationTypeEnum.TOPIC.getType()));
        //批量更新为删除
        UpdateResult updateResult = conversationDao.update(query, new Update().set("status", 2));
        long modifiedCount = updateResult.getModifiedCount();

        // Notifications go out only when every id was modified. If any id was already deleted, not
        // a topic, not the user's or repeated in the list, no DELETED event is sent for any of
        // them.
        if (modifiedCount > 0 && modifiedCount == conversationIds.size()) {
            //通知删除
            conversationIds.forEach(conversationId -> {
                Conversation conversation = new Conversation();
                conversation.setConversationId(conversationId);
                conversation.setTenantId(authoredUser.getTenantId());
                conversation.setUserId(authoredUser.getUserId());
                noticeService.conversationEvent(MessageAction.DELETED, conversation);
            });
        }
    }

    /**
     * 更新会话主题
     *
     * @param conversationId
     * @param userId
     * @param newTopic
     */
    @Override
    public void updateConversationTopic(String conversationId, String userId, String newTopic) {
        // Matches on conversationId and userId only, with no tenant filter, and changes title but
        // not sessionTitle.
        Query query = new Query();
        query.addCriteria(Criteria.where("conversationId").is(conversationId).and("userId").is(userId));
        conversationDao.update(query, new Update().set("title", newTopic));
    }

    /**
     * 根据助手ID列表，查询用户最近会话
     *
     * @param agentIds
     * @param limit
     * @return
     */
    @Override
    public List<Conversation> queryRecentAgents(List<String> agentIds, int limit) {
        // A null or empty id list returns an empty list without querying.
        if(CollUtil.isEmpty(agentIds)) {
            return new ArrayList<>();
        }
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        return conversationDao.queryRecentAgents(agentIds,authoredUser.getTenantId(), authoredUser.getUserId(), limit);
    }

    @Override
    public Conversation creatConversation(String title, FusionAssistantVo fusionAssistant, String userId, String tenantId) {
        Conversation conversation = Conversation.builder()
                .conversationType(DialogueModeEnum.topicBasedDialogueMode.equals(fusionAssistant.getDialogueModeEnum()) ? ConversationTypeEnum.TOPIC.getType() : ConversationTypeEnum.LONG.getType())
                .userId(userId)
                .tenantId(tenantId)
                .title(title)
                .sessionTitle(title)
                .iconUrl(fusionAssistant.getIconUrl())
                .agentId(fusionAssistant.getAssistantId())
                .agentType(fusionAssistant.getAssistantType())
                .status(1)
                .build();

        return creatConversation(conversation);
    }


    @Override
    public Conversation creatConversation(Conversation creatConversation) {
        creatConversation.setUpdateTime(System.currentTimeMillis());
        creatConversation.setSectionId(IdSnowflake.snowflakeIdStr());
        creatConversation.setConversationId(IdSnowflake.snowflakeIdStr());
        if (Objects.equals(ConversationTypeEnum.LONG.getType(), creatConversation.getConversationType())) {
            String key = "ANIA:CREAT:CONVERSATION" + creatConversation.getTenantId() + ":" + creatConversation.getUserId();
            String tryLock = null;
            try {
                // The check and insert happen under the lock, so two concurrent requests cannot
                // both create a conversation for the same user; failing to get the lock throws
                // rather than waits.
                tryLock = redisLock.tryLock(key, SEND_MESSAGE_LOCK);
                if(Objects.isNull(tryLock)) {
                    throw BusinessException.create("lock", "creatConversation lock");
                }
                Conversation conversation = conversationDao.queryLatestConversationByAgentId(creatConversation.getTenantId(), creatConversation.getUserId(), creatConversation.getAgentId());
                if (Objects.nonNull(conversation)) {
                    return conversation;
                }
                // The index is initialized before the insert so that the listing can read message
                // and read indexes for the new conversation.
                conversationIndexService.initConversationIndex(creatConversation.getConversationId());
                return conversationDao.insert(creatConversation);
            } finally {
                if(Objects.nonNull(tryLock)) {
                    redisLock.unlock(key, tryLock);
                }
            }
        }
        conversationIndexService.initConversationIndex(creatConversation.getConversationId());
         return conversationDao.insert(creatConversation);
    }
}
