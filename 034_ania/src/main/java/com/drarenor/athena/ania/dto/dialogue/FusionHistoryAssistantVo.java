/*
 * Turns stored assistant configurations into history-assistant view objects for the fusion home
 * page, keeping the input order. The list method hands each configuration to the single-item
 * converter. That converter copies the basic fields, fixes the assistant type and dialogue mode,
 * and reshapes language templates and input modes into the JSON structures the view carries.
 * Fields whose source is empty are left unset rather than filled with empty structures.
 */
package com.drarenor.athena.ania.dto.dialogue;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.dto.AssistantConfig;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 融合首页-历史助理
 */
@Data
public class FusionHistoryAssistantVo extends FusionAssistantVo{

    /**
     * 知识库类型
     */
    private String knowledgeType;

    /**
     * 历史助理agentId
     */
    private String assistantAsaCode;


    /**
     * An empty list yields an empty list, and entries are converted one by one with no filtering
     * or deduplication.
     */
    public static List<FusionAssistantVo> historyAssistantMap(List<AssistantConfig> nnaAssistantMapList) {
        //按传入顺序转换
        List<FusionAssistantVo> fusionHistoryAssistantVos = new ArrayList<>();
        for (int i = 0; i < nnaAssistantMapList.size(); i++) {
            AssistantConfig assistant = nnaAssistantMapList.get(i);
            fusionHistoryAssistantVos.add(hisCovertFusionAssistantVo(assistant));
        }
        return fusionHistoryAssistantVos;
    }

    public static FusionAssistantVo hisCovertFusionAssistantVo(AssistantConfig assistant) {
        FusionHistoryAssistantVo fusionHistoryAssistantVo = new FusionHistoryAssistantVo();
        fusionHistoryAssistantVo.setId(assistant.getId());
        fusionHistoryAssistantVo.setAssistantId(assistant.getAssistantCode());
        fusionHistoryAssistantVo.setSkillType(assistant.getSkillType());
        fusionHistoryAssistantVo.setAssistantName(assistant.getAssistantName());
        fusionHistoryAssistantVo.setIconUrl(assistant.getIconUrl());
        fusionHistoryAssistantVo.setIconType(assistant.getIconType());
        // The type is always the history-assistant type, whatever the configuration holds, and the
        // dialogue mode below is always the long dialogue mode.
        fusionHistoryAssistantVo.setAssistantType(AssistantType.HISTORY_ASSISTANT.getType());
        fusionHistoryAssistantVo.setAssistantSubType(assistant.getAssistantSubType());
        fusionHistoryAssistantVo.setDialogueMode(new JSONObject().fluentPut("mode", DialogueModeEnum.longDialogueMode.getModel()));
        // The prologue is stored under the key prologue as it is, null included.
        fusionHistoryAssistantVo.setOnboardingInfo(new JSONObject().fluentPut("prologue",assistant.getPrologue()));
        fusionHistoryAssistantVo.setVersion(assistant.getVersion());
        fusionHistoryAssistantVo.setDescription(assistant.getDetailDescription());
        fusionHistoryAssistantVo.setKnowledgeType(assistant.getKnowledgeType());
        fusionHistoryAssistantVo.setAssistantAsaCode(assistant.getAssistantAsaCode());
        fusionHistoryAssistantVo.setClientType(assistant.getClientType());
        List<LanguageTemplateBO> languageTemplateBOS = assistant.getLanguageTemplate();
        List<Map> inspirationPhrases = new ArrayList<>();
        List<Map> inspirePrompts = new ArrayList<>();
        // Without templates, neither inspiration phrases nor inspire prompts are set.
        if(CollUtil.isNotEmpty(languageTemplateBOS)){
            for (int i = 0; i < languageTemplateBOS.size(); i++) {
                LanguageTemplateBO intent = languageTemplateBOS.get(i);
                Map<String, Object> inspirationPhrasesMap = new HashMap<>();
                inspirationPhrasesMap.put("intent", intent.getIntent());
                inspirationPhrasesMap.put("intentName", intent.getIntentName());
                // groupName takes the intent name, the same value stored as intentName.
                inspirationPhrasesMap.put("groupName", intent.getIntentName());
                inspirationPhrasesMap.put("type", intent.getType());

                List<Map<String, Object>> queryTemplates = new ArrayList<>();
                // A template with no texts still produces both entries, each with an empty
                // queryTemplates list.
                if(CollUtil.isNotEmpty(intent.getTexts())){
                    intent.getTexts().forEach(text -> {
                        Map<String, Object> queryTemplateMap = new HashMap<>();
                        queryTemplateMap.put("content", text);
                        queryTemplates.add(queryTemplateMap);
                    });
                }
                inspirationPhrasesMap.put("queryTemplates", queryTemplates);
                inspirationPhrases.add(inspirationPhrasesMap);
                
                Map<String, Object> inspirePrompt = new HashMap<>();
                inspirePrompt.put("groupName", intent.getIntentName());
                // This is the same queryTemplates list instance held by the inspiration phrase
                // entry, so changing one changes both.
                inspirePrompt.put("queryTemplates", queryTemplates);
                inspirePrompts.add(inspirePrompt);
            }
            // Both results are wrapped under the key intents, one entry per template in template
            // order.
            fusionHistoryAssistantVo.setInspirationPhrases(new JSONObject().fluentPut("intents",inspirationPhrases));
            fusionHistoryAssistantVo.setInspirePrompts(new JSONObject().fluentPut("intents", inspirePrompts));
            }
        List<String> inputModel = assistant.getInputModel();
        // Image becomes type file plus option image, text becomes type text, and other modes are
        // skipped; the sets drop repeats. For example, [text, image, image] gives type {text,
        // file} and options {image}, while a list of only unknown modes still sets a config with
        // two empty sets.
        if(CollUtil.isNotEmpty(inputModel)){
            Set<String> inputType = new HashSet<>();
            Set<String> options = new HashSet<>();
            for (int i = 0; i < inputModel.size(); i++) {
                String type = inputModel.get(i);
                if("image".equals(type)){
                    inputType.add("file");
                    options.add("image");
                }else if("text".equals(type)){
                    inputType.add("text");
                }
            }
            JSONObject inputConfig = new JSONObject();
            inputConfig.put("type",inputType);
            inputConfig.put("options",options);
            fusionHistoryAssistantVo.setInputConfig(inputConfig);

        }

        return fusionHistoryAssistantVo;
    }
}
