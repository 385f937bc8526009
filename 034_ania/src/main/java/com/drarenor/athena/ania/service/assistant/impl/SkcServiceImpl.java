/*
 * Connects assistant publishing, conversations and command sets to SKC through SkcHelper, mostly
 * using the current user's token from AppAuthContextHolder. skcPublish either clears each given
 * assistant's access channel or publishes each given version, marking it SKC on success and saving
 * an event record either way. Every channel change goes through updateAccessChannel, which writes
 * Mongo first and then patches any cached Redis copy. Session calls mirror a conversation to SKC
 * only when the assistant's channel is SKC and the channel property is on. publishToSkc reuses
 * skcPublish with publishNna forced true so the publish branch runs whatever the property says.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import java.util.Collections;
import com.drarenor.athena.ania.common.enums.PublicEventTypeEnum;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantSubMgDao;
import com.drarenor.athena.ania.dto.dialogue.PublishSkcDto;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.PublishAssistantChannel;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.exception.FusionException;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.dto.nna.CreateCommandDto;
import com.drarenor.athena.ania.dto.nna.DeleteCommandDto;
import com.drarenor.athena.ania.dto.nna.ListCommandDto;
import com.drarenor.athena.ania.dto.nna.UseCommandDto;
import com.drarenor.athena.ania.helper.CacHelper;
import com.drarenor.athena.ania.helper.SkcHelper;
import com.drarenor.athena.ania.helper.dto.skc.SkcSessionAddDto;
import com.drarenor.athena.ania.helper.dto.skc.SkcSessionUpdateDto;
import com.drarenor.athena.ania.helper.dto.skc.SkcSkillPublishDto;
import com.drarenor.athena.ania.helper.dto.skc.command.CreateCommandSetsBrushDto;
import com.drarenor.athena.ania.helper.dto.skc.command.CreateCommandSetsDto;
import com.drarenor.athena.ania.helper.dto.skc.command.DeleteCommandSetsDto;
import com.drarenor.athena.ania.helper.dto.skc.command.ListCommandSetDto;
import com.drarenor.athena.ania.helper.dto.skc.command.UseCommandSetsDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantEventRecord;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantRecordService;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.assistant.SkcService;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SkcServiceImpl implements SkcService {
    /**
     * Defaults to false when the property is absent; it decides the skcPublish branch and gates
     * both session mirroring methods.
     */
    @Value("${ania.skc.channel-enable:false}")
    private  boolean skcChannelEnable;
    /**
     * These four properties have no default, so the context fails to start if any is missing; all
     * feed the SKC publish request.
     */
    @Value("${ania.skc.tag-id}")
    private String tagId;
    @Value("${ania.skc.web-url}")
    private String webUrl;
    @Value("${ania.skc.app-default-icon}")
    private String appIcon;
    @Value("${ania.skc.publish-source-type}")
    private String publishSourceType;

    @Autowired
    private SkcHelper skcHelper;

    /**
     * Raw template: cached assistants are read back with toString and parsed as JSON.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private FusionAssistantMgDao fusionAssistantMgDao;

    @Autowired
    private FusionAssistantRecordService fusionAssistantRecordService;

    /**
     * Injected lazily, so the service is resolved on first use rather than when this bean is
     * built.
     */
    @Lazy
    @Autowired
    private FusionAssistantService fusionAssistantService;

    @Autowired
    private CacHelper cacHelper;

    @Autowired
    private FusionAssistantSubMgDao fusionAssistantSubMgDao;

    /**
     * The clearing branch runs only when the property is off and the dto does not force NNA
     * publishing. For example, property false with publishNna true still publishes, and property
     * true publishes whatever publishNna is.
     */
    @Override
    public void skcPublish(List<String> skcAssistantIds, List<FusionAssistantSub> fusionAssistantSubs, FusionAssistantPublishDto dto) {
        // 发布配置关闭,取消发布skc
        if(!skcChannelEnable && !dto.getPublishNna()){
            // A null or empty id list means there is nothing to clear.
            if (CollUtil.isNotEmpty(skcAssistantIds)) {
                for (int k = 0; k < skcAssistantIds.size(); k++) {
                    String assistantId = skcAssistantIds.get(k);
                    // A null channel withdraws the assistant in both Mongo and the cache.
                    this.updateAccessChannel(assistantId,null);
                }
            }
        }else {
            // Language and token are read once for the whole loop; the token needs an
            // authenticated context on the calling thread.
            String language = skcHelper.getLanguage();
            String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
            // Maps assistant ids from the event payload to user ids, used below to pick the SKC
            // owner.
            Map<String, String> assistantIdAndUserIdMap = FusionAssistantPublishDto.getAssistantIdAndUserIdMap(dto.getEvent());
            for (int i = 0; i < fusionAssistantSubs.size(); i++) {
                FusionAssistantSub assistant = fusionAssistantSubs.get(i);
                String assistantId = assistant.getAssistantId();
                // Each assistant has its own try, so one failure is logged and the loop goes on to
                // the next.
                try {
                    //skc获取用户id
                    String ownerUserId = fusionAssistantRecordService.getSkcAppOwnerUserId(assistantId,assistantIdAndUserIdMap.get(assistantId));
                    SkcSkillPublishDto skcPublishDto = SkcSkillPublishDto.publish(assistant, ownerUserId, language,appIcon,tagId,webUrl);
                    skcPublishDto.setSourceType(publishSourceType);
                    Boolean result = skcHelper.skillPublish(skcPublishDto, token);
                    // The channel becomes SKC only on a successful publish; a failed publish
                    // leaves the previous channel in place.
                    if(result){
                        this.updateAccessChannel(assistantId, PublishAssistantChannel.SKC.getCode());
                    }
                    // Set after the request was sent, so the version goes into the event record
                    // only.
                    skcPublishDto.setAssistantVersion(assistant.getVersion());
                    //埋点记录
                    FusionAssistantEventRecord fusionAssistantEventRecord = FusionAssistantEventRecord.skcPublish(skcPublishDto,result);
                    // The record is saved for both success and failure, carrying the result flag.
                    fusionAssistantRecordService.save(fusionAssistantEventRecord);
                } catch (Exception e) {
                    log.error("PublishAssistantService.skcPublish.error,assistantId={}",assistantId, e);
                }
            }
        }
    }

    /**
     * 更新发布助理访问渠道
     * @param assistantId
     * @param accessChannel
     */
    @Override
    public void updateAccessChannel(String assistantId, String accessChannel) {
        // Mongo is updated before the cache, so the stored value is already current when the
        // cached copy is patched.
        fusionAssistantMgDao.updateAssistantAccessChannel(assistantId,accessChannel);
        refreshAssistantCache(assistantId,accessChannel);
    }

    /**
     * Only an existing cache entry is rewritten with the new channel; a missing key stays missing
     * and nothing new is cached.
     */
    private void refreshAssistantCache(String assistantId, String accessChannel) {
        String key = "ANIA:PUBLISH:ASSISTANT:" + assistantId;
        Object fusionAssistantStr = redisTemplate.opsForValue().get(key);
        if (Objects.nonNull(fusionAssistantStr)) {
            FusionAssistant fusionAssistant = JSONUtil.toBean(fusionAssistantStr.toString(), FusionAssistant.class);
            fusionAssistant.setAccessChannel(accessChannel);
            redisTemplate.opsForValue().set(key,JSONUtil.toJsonStr(fusionAssistant));
        }
    }

    /**
     * Runs on Spring's async executor, so it uses the auth context carried in the event params
     * rather than the thread-local one, and its exceptions never reach the caller.
     */
    @Async
    @Override
    public void createSkcConversation(SseEventParams sseEventParam, Conversation conversation) {
        String accessChannel = sseEventParam.getFusionAssistant().getAccessChannel();
        // The constant is on the left, so a null channel simply fails the check.
        if (PublishAssistantChannel.SKC.getCode().equals(accessChannel) && skcChannelEnable) {
            sseEventParam.getUser();
            SkcSessionAddDto dto = new SkcSessionAddDto();
            dto.setSkillId(conversation.getAgentId());
            dto.setSessionTitle(conversation.getSessionTitle());
            dto.setSessionId(conversation.getConversationId());
            skcHelper.sessionAdd(dto, sseEventParam.getAppAuthContext());
        }
    }

    @Override
    public void sessionUpdate(SseEventParams sseEventParams, ConversationMessage message) {
        // Every exception is logged and swallowed, so a failed mirror never breaks message
        // handling.
        try {
            String accessChannel = sseEventParams.getFusionAssistant().getAccessChannel();
            if (PublishAssistantChannel.SKC.getCode().equals(accessChannel) && skcChannelEnable) {
                // Only messages with userType 2 are mirrored; all others are skipped.
                if (message.getUserType() == 2) {
                    SkcSessionUpdateDto sessionUpdateDto = new SkcSessionUpdateDto();
                    sessionUpdateDto.setSessionId(message.getConversationId());
                    sessionUpdateDto.setSkillId(message.getAgentId());
                    List<Map> content = message.getContent();
                    // Each content item must have a "type" key; a missing one throws and lands in
                    // the catch below.
                    List<String> types = content.stream().map(item -> item.get("type").toString()).collect(Collectors.toList());
                    String sessionContent;
                    // Card wins over file, and file over text. For example, types [text, card]
                    // give the card description; two text items "Hel" and "lo" are joined with no
                    // separator into "Hello".
                    if (types.contains(SseEventlEnum.EventDataMessageEnum.CARD.getMessageType())) {
                        sessionContent = SseEventlEnum.EventDataMessageEnum.CARD.getDesc();
                    } else if (types.contains(SseEventlEnum.EventDataMessageEnum.FILE.getMessageType())) {
                        sessionContent = SseEventlEnum.EventDataMessageEnum.FILE.getDesc();
                    } else if (types.contains(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType())) {
                        sessionContent = content.stream().filter(item -> SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType().equals(item.get("type").toString()))
                                .map(item -> item.get("text").toString())
                                .collect(Collectors.joining());
                    } else {
                        // Fallback for empty content or only unknown types.
                        sessionContent = "内容解析异常";
                    }

                    sessionUpdateDto.setSessionContent(sessionContent);
                    skcHelper.sessionUpdate(sessionUpdateDto, sseEventParams.getAppAuthContext());
                }
            }
        } catch (Exception e) {
            log.error("SkcService.sessionUpdate.error,message={}", JSONUtil.toJsonStr(message), e);
        }
    }

    @Override
    public void createCommand(CreateCommandDto dto) {
        // The assistant info is null when the dto has no assistant id, and build receives it as
        // is.
        FusionAssistantVo fusionAssistantVo = this.getfusionAssistantVo(dto.getAssistantId());
        String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        CreateCommandSetsDto createCommandSetsDto = CreateCommandSetsDto.build(dto,fusionAssistantVo);
        skcHelper.createCommandSet(createCommandSetsDto,token);
    }

    @Override
    public void createCommandBrush(CreateCommandSetsBrushDto dto) {
        String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        skcHelper.createCommandSetBrush(dto,token);
    }

    @Override
    public void deleteCommand(DeleteCommandDto dto) {
        // Before deleting, this lists the assistant's common and template commands, newest
        // use_time first, to find the target record.
        ListCommandDto listCommandMap =new ListCommandDto();
        OrderItem orderItem = new OrderItem();
        orderItem.setAsc(false);
        orderItem.setColumn("use_time");
        listCommandMap.setOrders(ListUtil.toList(orderItem));
        listCommandMap.setAssistantId(dto.getAssistantId());
        listCommandMap.setCategories( ListUtil.toList("common_instruction","instruction_temp"));
        JSONObject listCommand = this.listCommand(listCommandMap);
        // A null or empty listing skips the check and goes straight to the delete.
        if (null != listCommand && !listCommand.isEmpty()) {
            JSONArray records = listCommand.getJSONArray("records");
            if (CollUtil.isNotEmpty(records)) {
                for (int i = 0; i < records.size(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    String id = record.getString("id");
                    // dto id must be non-null here; matching an enterprise-type record blocks the
                    // delete with a message in traditional or simplified Chinese, chosen by the
                    // request language.
                    if (dto.getId().equals(id) && "enterprise".equals(record.getString("type"))) {
                        boolean isTw = LocalsEnum.isTw(LanguageUtils.processLanguage());
                        throw new FusionException(isTw ? "全局常用語請前往常用語管理後臺刪除！" : "全局常用语请前往常用语管理后台删除！");
                    }
                }
            }
        }
        String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        DeleteCommandSetsDto deleteCommandSetsDto = DeleteCommandSetsDto.build(dto);
        skcHelper.deleteCommandSet(deleteCommandSetsDto,token);
    }

    @Override
    public JSONObject listCommand(ListCommandDto dto) {
        String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        ListCommandSetDto listCommandSetDto = ListCommandSetDto.build(dto);
        return skcHelper.listCommandSet(listCommandSetDto,token);
    }

    @Override
    public void use(UseCommandDto dto) {
        String token = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        // Only the command id is sent to record its use.
        UseCommandSetsDto useCommandSetsDto = new UseCommandSetsDto(dto.getId());
        skcHelper.useCommandSet(useCommandSetsDto,token);
    }

    private FusionAssistantVo getfusionAssistantVo(String assistantId) {
        // Returns null for a null or empty id without calling the assistant service.
        if(StrUtil.isEmpty(assistantId)){
            return null;
        }
        boolean isTw = LocalsEnum.isTw(LanguageUtils.processLanguage());
        FusionAssistantInfoDto dto = new FusionAssistantInfoDto();
        // Looked up as a published assistant, so info comes from the published record.
        dto.setAssistantType(AssistantType.PUBLISH_ASSISTANT.getType());
        dto.setAssistantId(assistantId);

        FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(dto);
        return fusionAssistantVo;
    }

    @Override
    public Boolean publishToSkc(PublishSkcDto dto) {
        // The exact version must exist; otherwise false is returned and nothing is sent to SKC.
        FusionAssistantSub assistant = fusionAssistantSubMgDao.findByAssistantIdAndVersion(dto.getAssistantId(), dto.getVersion());
        if (Objects.isNull(assistant)) {
            return false;
        }
        FusionAssistantPublishDto publishDto = new FusionAssistantPublishDto();
        publishDto.setEventType(PublicEventTypeEnum.ASSISTANT_PUBLISHED.getType());
        // Forcing publishNna sends skcPublish down its publish branch even when the channel
        // property is off.
        publishDto.setPublishNna(true);
        // Builds the event from fastjson (v1) objects holding assistantId and version, the payload
        // skcPublish reads for its assistant-to-user map.
        publishDto.setEvent(Collections.singletonList(new com.alibaba.fastjson.JSONObject()
                .fluentPut("assistantId", dto.getAssistantId()).fluentPut("version", dto.getVersion())));
        skcPublish(Collections.singletonList(dto.getAssistantId()), Collections.singletonList(assistant), publishDto);
        // True means the version was found and publishing was attempted; errors inside
        // skcPublish's per-assistant loop are logged there, not reported here.
        return true;
    }

    @Override
    public Boolean getNnaAuth() {
        // No authorization is checked; the result is always true.
        return true;
    }

    private void checkNNaAuth() {
        boolean nna = this.getNnaAuth();
        boolean isTw = LocalsEnum.isTw(LanguageUtils.processLanguage());
        Assert.isTrue(nna,() -> new FusionException(isTw ? "未授權NNA權限，無法使用常用語功能！" : "未授权NNA，无法使用常用语功能！"));
    }
}
