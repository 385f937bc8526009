/*
 * Turns a published assistant record and its detail record into one view object, choosing the
 * display name for a requested language. publishAssistantMap pairs each assistant with its detail
 * record by assistantId, drops assistants that have none, and marks long-dialogue assistants as
 * having a conversation. sort then orders the views in place, first by latest conversation
 * activity and then by creation time. cache keeps only a few fields of each view in a JSON string.
 * getDialogueModeEnum reads the stored dialogueMode JSON as one of two enum values.
 */
package com.drarenor.athena.ania.dto.dialogue;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.util.LangExtractor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.collections4.MapUtils;

@Data
public class FusionAssistantVo {

    private String id;

    private String assistantId;

    /**
     * 助理名称
     */
    private String assistantName;

    /**
     * 图标 URL
     */
    private String iconUrl;

    /**
     * 图标类型
     */
    private String iconType;

    private String baseURL;

    private String accessChannel;

    /**
     * 数字员工类型
     */
    private Integer assistantType;

    /**
     * Defaults to -1; no method in this class assigns it.
     */
    private Integer assistantSubType = -1;

    /**
     * 对话方式
     */
    private JSONObject dialogueMode;

    /**
     * 输入配置
     */
    private JSONObject inputConfig;

    /**
     * 引导语
     */
    private JSONObject onboardingInfo;

    /**
     * 快捷指令
     */
    private JSONObject inspirationPhrases;

    /**
     * 提问灵感
     */
    private JSONObject inspirePrompts;

    /**
     * 是否有会话
     */
    private Boolean hasConversation = false;

    /**
     * 会话id
     */
    private String conversationId;

    /**
     * 版本信息
     */
    private String version;

    /**
     * 描述
     */
    private String description;

    /**
     * 标签
     */
    private List<Map> tags;

    private String skillType;

    private List<String> inputCustomComponents;

    private List<String> shortcutsCustomComponents;

    private String ceilingCard;

    /**
     * 自定义配置
     */
    private JSONObject customConfig;

    /**
     * 插件配置
     */
    private List<Map> pluginCustoms;

    private List<String> clientType;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 工作舱本地数字员工数据转换
     */
    public static List<FusionAssistantVo> publishAssistantMap(List<FusionAssistant> fusionAssistantList, List<FusionAssistantSub> fusionAssistantSubs, String language, Map<String, String> conversationIdMap) {
        // Detail records are indexed by assistantId; when two share an id, the one later in the
        // list replaces the earlier, because the merge function returns its second argument.
        Map<String, FusionAssistantSub> assistantSubMap = fusionAssistantSubs.stream().collect(Collectors.toMap(FusionAssistantSub::getAssistantId, Function.identity(), (value, replace) -> replace));
        return fusionAssistantList.stream()
                .map(f -> {
                    // An assistant with no detail record maps to null here and is removed by the
                    // filter below, so the result can be shorter than fusionAssistantList.
                    FusionAssistantSub fusionAssistantSub = assistantSubMap.get(f.getAssistantId());
                    if (Objects.isNull(fusionAssistantSub)) {
                        return null;
                    }
                    FusionAssistantVo fusionAssistantVo = covertFusionAssistantVo(f, fusionAssistantSub, language);
                    JSONObject dialogueMode = fusionAssistantSub.getDialogueMode();
                    // hasConversation becomes true only when dialogueMode.mode equals the
                    // long-dialogue model; a missing or empty dialogueMode, or any other mode,
                    // leaves it false and conversationId null.
                    if (Objects.nonNull(dialogueMode) && !dialogueMode.isEmpty()) {
                        String model = dialogueMode.getString("mode");
                        if (DialogueModeEnum.longDialogueMode.getModel().equals(model)) {
                            fusionAssistantVo.setHasConversation(true);
                            // The conversation id is looked up by assistantId, so an assistant
                            // with no entry keeps a null conversationId even though
                            // hasConversation is true.
                            if (Objects.nonNull(conversationIdMap) && !conversationIdMap.isEmpty()) {
                                fusionAssistantVo.setConversationId(conversationIdMap.get(f.getAssistantId()));
                            }
                        }
                    }
                    return fusionAssistantVo;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Identity, URL, channel and client type come from the assistant, and display fields come from
     * the detail record. assistantType is always set to the published-assistant type, whatever the
     * inputs.
     */
    public static FusionAssistantVo covertFusionAssistantVo(FusionAssistant assistant, FusionAssistantSub fusionAssistantSub, String language) {
        FusionAssistantVo fusionAssistantVo = new FusionAssistantVo();
        fusionAssistantVo.setId(assistant.getId());
        fusionAssistantVo.setAssistantId(assistant.getAssistantId());
        fusionAssistantVo.setBaseURL(assistant.getBaseURL());
        fusionAssistantVo.setAccessChannel(assistant.getAccessChannel());
        JSONObject lang = fusionAssistantSub.getLang();
        JSONObject inspirationPhrases = fusionAssistantSub.getInspirationPhrases();
        if (MapUtils.isNotEmpty(inspirationPhrases)) {
            // For each intent, groupName is copied into both intentName and intent; for example,
            // groupName "Sales" gives intentName "Sales" and intent "Sales".
            JSONArray intents = inspirationPhrases.getJSONArray("intents");
            for (int i = 0; i < intents.size(); i++) {
                JSONObject intent = intents.getJSONObject(i);
                Object groupName = intent.get("groupName");
                intent.fluentPut("intentName", groupName);
                intent.fluentPut("intent", groupName);
            }
            // The same inspirationPhrases object is stored under both inspirePrompts and
            // inspirationPhrases.
            fusionAssistantVo.setInspirePrompts(inspirationPhrases);
            fusionAssistantVo.setInspirationPhrases(inspirationPhrases);
        }
        // The plain name is set first so that it stays in place when lang or lang.name is null or
        // empty.
        fusionAssistantVo.setAssistantName(fusionAssistantSub.getAssistantName());
        if (Objects.nonNull(lang) && !lang.isEmpty()) {
            JSONObject name = lang.getJSONObject("name");
            if (Objects.nonNull(name) && !name.isEmpty()) {
                // Overrides the plain sub name with the localized one. If lang.name has no key for
                // the language, the sub name is kept.
                fusionAssistantVo.setAssistantName(StrUtil.nullToDefault(name.getString(language), fusionAssistantSub.getAssistantName()));
            }
        }
        fusionAssistantVo.setIconUrl(fusionAssistantSub.getIconUrl());
        fusionAssistantVo.setVersion(fusionAssistantSub.getVersion());
        fusionAssistantVo.setInputConfig(fusionAssistantSub.getInputConfig());
        fusionAssistantVo.setAssistantType(AssistantType.PUBLISH_ASSISTANT.getType());
        fusionAssistantVo.setDialogueMode(fusionAssistantSub.getDialogueMode());
        // Stored as text in the normal date-time pattern; safeParseTime parses this string back
        // when sort compares creation times.
        fusionAssistantVo.setCreateTime(DateUtil.format(fusionAssistantSub.getCreateTime(), DatePattern.NORM_DATETIME_FORMAT));
        fusionAssistantVo.setDescription(fusionAssistantSub.getDescription());
        fusionAssistantVo.setPluginCustoms(fusionAssistantSub.getPluginCustoms());
        fusionAssistantVo.setClientType(assistant.getClientType());
        fusionAssistantVo.setOnboardingInfo(fusionAssistantSub.getOnboardingInfo());
        // The view is returned only after every field is set, so replaceLang sees the complete
        // object for the given language.
        return LangExtractor.replaceLang(fusionAssistantVo, language);
    }

    /**
     * The given list is reordered in place, and that same list is returned. List.sort is stable,
     * so views that compare as equal keep their input order.
     */
    public static List<FusionAssistantVo> sort(List<FusionAssistantVo> fusionAssistantVos, List<Conversation> conversations) {
        // When two conversations share an agentId, the latest updateTime is kept.
        // Collectors.toMap throws NullPointerException when an updateTime is null.
        Map<String, Long> agentUpdateMap = conversations.stream()
                .collect(Collectors.toMap(Conversation::getAgentId, Conversation::getUpdateTime, Long::max));

        fusionAssistantVos.sort((a1, a2) -> {
            Long updateTime1 = agentUpdateMap.get(a1.getAssistantId());
            Long updateTime2 = agentUpdateMap.get(a2.getAssistantId());

            // 第一优先级：比较 updateTime（有值的排在前面）
            if (updateTime1 != null && updateTime2 != null) {
                // Newer first: update times 200 and 100 put the view with 200 ahead.
                return Long.compare(updateTime2, updateTime1);
            }
            // A view with a conversation update time always comes before one without, whatever
            // their creation times.
            if (updateTime1 != null) return -1;
            if (updateTime2 != null) return 1;

            // 第二优先级：比较 createTime
            Long createTime1 = safeParseTime(a1.getCreateTime());
            Long createTime2 = safeParseTime(a2.getCreateTime());
            
            if (createTime1 != null && createTime2 != null) {
                return Long.compare(createTime2, createTime1);
            }
            if (createTime1 != null) return -1;
            if (createTime2 != null) return 1;

            // 如果都为空，则按原始顺序
            return 0;
        });

        return fusionAssistantVos;
    }

    // 辅助方法：安全地解析时间字符串
    private static Long safeParseTime(String timeStr) {
        if (StrUtil.isBlank(timeStr)) {
            return null;
        }
        try {
            return DateUtil.parse(timeStr).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each view is reduced to assistantId, version, dialogueMode, iconUrl and assistantName in a
     * raw HashMap, and the list of maps is serialized with Hutool into one JSON array string.
     */
    public static String cache(List<FusionAssistantVo> fusionAssistantVos) {
        List<Map> assistantCache = fusionAssistantVos.stream().map(f -> {
            Map map = new HashMap();
            map.put("assistantId", f.getAssistantId());
            map.put("version", f.getVersion());
            map.put("dialogueMode", f.getDialogueMode());
            map.put("iconUrl", f.getIconUrl());
            map.put("assistantName", f.getAssistantName());
            return map;
        }).collect(Collectors.toList());
        return JSONUtil.toJsonStr(assistantCache);
    }

    /**
     * A null dialogueMode, a missing "mode" key, or any mode other than the long-dialogue model
     * all give topicBasedDialogueMode.
     */
    public DialogueModeEnum getDialogueModeEnum() {
        String model = MapUtils.getString(dialogueMode, "mode");
        return DialogueModeEnum.longDialogueMode.getModel().equals(model) ? DialogueModeEnum.longDialogueMode : DialogueModeEnum.topicBasedDialogueMode;
    }

}
