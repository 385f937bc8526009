/*
 * Builds and carries the assistant configuration sent to a client: a list of Assistant entries,
 * each assembled by builderAssistant from application metadata, a custom-config record and one of
 * two sources of inspiration phrases. builderAssistant starts from defaults (empty strings,
 * application type 6), takes values from cIData when it has a non-empty name, then picks the
 * map-based or the DTO-based phrase builder. It also attaches localized text maps read from
 * cIData's lang under fixed keys. The nested static classes are Lombok @Data holders for
 * onboarding text, phrase groups, custom components, input box and dialogue settings.
 */
package com.drarenor.athena.adt.domain.dto.ania;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.domain.dto.km.KMCommandIntentionsDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDatasetCommandIntentionsResDTO;
import com.drarenor.athena.adt.domain.dto.mongo.AgileDataCustomConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class AniaAssistantResDTO implements Serializable {

    /**
     * Nothing in this class fills this list; callers set it through the generated setter.
     */
    private List<Assistant> assistant;

    /**
     * One assistant's full client configuration; builderAssistant fills it, and any field it
     * leaves unset stays null.
     */
    @Data
    public static class Assistant {

        /**
         * 助手id，对应app_code
         */
        private String assistantId;

        /**
         * 助手名称
         */
        private String name;

        /**
         * 助手base_url
         */
        private String baseURL;

        /**
         * 助手图标
         */
        private String iconUrl;

        /**
         * 入场介绍
         */
        private OnBoardingInfo onboardingInfo;

        /**
         * 输入框下灵感短语
         */
        private List<InspirationPhrases> inspirationPhrases;

        /**
         * 底部客制化组价配置
         */
        private CustomConfig customConfig;

        /**
         * 天花板客制化组价配置 , ''表示无客制化组件
         */
        private String ceilingCard;

        /**
         * 输入框区域的客制化组件
         */
        private List<String> inputCustomComponents;

        /**
         * 输入框配置
         */
        private InputConfig inputConfig;

        /**
         * 对话模式配置
         */
        private DialogueMode dialogueMode;

        /**
         * 客户端类型
         */
        private List<String> clientType;

        /**
         * application 版本
         */
        private String version;

        /**
         *原dto中的本地化内容
         */
        private Map<String, Object> lang;

        /**
         * 自定义客制化组件
         */
        private List<Map<String, Object>> pluginCustoms;

        /**
         * Precondition: customConfig must be non-null, because its plugin list is read at the end
         * without a check. cIData may be null, in which case name, prologue, placeholder and icon
         * are empty strings and the type stays 6.
         */
        public static Assistant builderAssistant(String version,String appCode,
                                                 KMDatasetCommandIntentionsResDTO cIData,
                                                 AgileDataCustomConfig customConfig,String baseURL,
                                                 List<Map<String, Object>> commandIntentions,
                                                 List<KMCommandIntentionsDTO> kmCommandIntentions) {
            //名称
            String appName = "";
            //入场介绍
            String introduction = "";
            // 输入框暗文
            String prompt = "";
            //图标
            String iconUrl = "";
            //应用类型
            int appType = 6 ;
            // Values are taken only when cIData has a non-empty name; a cIData with name "" and
            // introduction "x" keeps every default, so the prologue is still "".
            if(Objects.nonNull(cIData)&&StringUtils.isNotEmpty(cIData.getName())){
                appName = cIData.getName();
                if(StringUtils.isNotEmpty(cIData.getIntroduction())){
                    introduction  = cIData.getIntroduction();
                }
                if(StringUtils.isNotEmpty(cIData.getPrompt())){
                    prompt = cIData.getPrompt();
                }
                if(StringUtils.isNotEmpty(cIData.getIconUrl())){
                    iconUrl = cIData.getIconUrl();
                }
                // A null app type keeps the default 6, which is the value the dataset phrase
                // branch below requires.
                if(Objects.nonNull(cIData.getAppType())){
                    appType = cIData.getAppType();
                }
            }

            //应用系统
            String appSystem = Objects.nonNull(cIData) ? cIData.getAppSystem() : null;
            Assistant assistant = new Assistant();
            assistant.setAssistantId(appCode);
            assistant.setName(appName);
            // The fixed path is joined by plain concatenation, so a baseURL ending in a slash
            // gives a double slash, and a null baseURL gives the text "null" followed by the path.
            assistant.setBaseURL(baseURL+"/api/ai/agileData/assistant");
            assistant.setIconUrl(iconUrl);

            //入场介绍
            OnBoardingInfo onBoardingInfo = new OnBoardingInfo();
            // The prologue is always set, but OnBoardingInfo reaches the assistant only inside the
            // lang check below, so without cIData or its lang the assistant's onboardingInfo stays
            // null.
            onBoardingInfo.setPrologue(introduction);

            // 创建一个空的recommend列表
            List<OnBoardingInfo.SuggestedQuestions> recommend = new ArrayList<>();
            // Suggested questions are always an empty list here; nothing in this method adds to
            // it.
            onBoardingInfo.setSuggestedQuestions(recommend);
            //入场介绍中的本地化内容取自appDto中的introduction
            if(Objects.nonNull(cIData)&&Objects.nonNull(cIData.getLang())){
                // The raw cast expects the "introduction" entry to be a Map or absent; an absent
                // key stores null under "prologue", and any other value type throws
                // ClassCastException.
                Map<String, Object> introductionLang =  (Map) cIData.getLang().get("introduction");
                Map<String, Object> langMap = new HashMap<>();
                langMap.put("prologue",introductionLang);
                onBoardingInfo.setLang(langMap);
                assistant.setOnboardingInfo(onBoardingInfo);
            }

            //灵感短语
            List<InspirationPhrases> phrases;
            // 使用新版本灵感短语接口
            if (6 == appType && AgileDataEnum.DATASET.getCode().equals(appSystem) && CollectionUtils.isNotEmpty(kmCommandIntentions)) {
                // Reached only when the app type is 6, appSystem (read from cIData even when its
                // name is empty) equals the DATASET code, and kmCommandIntentions is non-empty.
                // Filtering to appCode and then grouping by application code gives at most one
                // key, so the map holds appCode's list or nothing.
                Map<String, List<KMCommandIntentionsDTO>> kmCommandIntentionMap = kmCommandIntentions.stream()
                        .filter(km -> km.getApplicationCode() != null && km.getApplicationCode().equals(appCode))
                        .collect(Collectors.groupingBy(KMCommandIntentionsDTO::getApplicationCode));
                 // get returns null when no entry matched appCode; builderInspirationPhrasesV1
                 // treats null like an empty list and returns an empty result.
                 List<KMCommandIntentionsDTO> Intentions = kmCommandIntentionMap.get(appCode);
                phrases = InspirationPhrases.builderInspirationPhrasesV1(Intentions);
            }else{
                // Used in every other case, including type 6 dataset apps whose KM list is empty.
                phrases = InspirationPhrases.builderInspirationPhrases(commandIntentions);
            }

            // An empty result leaves inspirationPhrases null rather than an empty list.
            if (CollectionUtils.isNotEmpty(phrases)) {
                assistant.setInspirationPhrases(phrases);
            }

            //底部客制组件
            CustomConfig config = new CustomConfig();
            // The bottom custom component is a CustomConfig whose fields are all null.
            assistant.setCustomConfig(config);
            //天花板配置置为空
            assistant.setCeilingCard("");
            // Per the ceilingCard field comment, "" means no ceiling component; the input area
            // likewise gets an empty component list.
            assistant.setInputCustomComponents(new ArrayList<>());

            //输入框配置
            InputConfig inputConfig = new InputConfig();
            // Same pattern as onboarding: the placeholder is always set, but inputConfig reaches
            // the assistant only when cIData has lang, with its "prompt" entry stored under
            // "placeholder".
            inputConfig.setPlaceholder(prompt);
            if(Objects.nonNull(cIData)&&Objects.nonNull(cIData.getLang())){
                Map<String, Object> promptLang =  (Map) cIData.getLang().get("prompt");
                Map<String, Object> promptLangMap = new HashMap<>();
                promptLangMap.put("placeholder", promptLang);
                inputConfig.setLang(promptLangMap);
                assistant.setInputConfig(inputConfig);
            }

            DialogueMode dialogueMode = new DialogueMode();
            // Every assistant built here gets this same dialogue mode and both WEB and APP client
            // types.
            dialogueMode.setMode("topicBasedDialogueMode");
            assistant.setDialogueMode(dialogueMode);

            List<String> clientTypes = new ArrayList<>();
            clientTypes.add("WEB");
            clientTypes.add("APP");
            assistant.setClientType(clientTypes);

            // version is copied as given; the assistant-level lang below carries only the
            // localized "name" entry.
            assistant.setVersion(version);
            //原DTO层本地化内容，主要是name,取自appDto中的name
            if(Objects.nonNull(cIData)&&Objects.nonNull(cIData.getLang())){
                // As with the other lang lookups, a missing "name" key stores null under "name"
                // instead of being skipped.
                Map<String, Object> appNameLang =  (Map) cIData.getLang().get("name");
                Map<String, Object> nameLangMap = new HashMap<>();
                nameLangMap.put("name", appNameLang);
                assistant.setLang(nameLangMap);
            }
            //自定义客制化组件
            assistant.setPluginCustoms(customConfig.getPluginCustoms());
            return assistant;
        }

        /**
         * Onboarding content; builderAssistant fills prologue, an empty suggested-question list
         * and lang.
         */
        @Data
        public static class OnBoardingInfo {
            /**
             * 开场语
             */
            private String prologue;

            /**
             * 推荐问题
             */
            private List<SuggestedQuestions> suggestedQuestions;

            /**
             * 本地化内容
             */
            private Map<String, Object> lang;

            /**
             * A group of suggested questions with per-question ext data; the builders in this
             * class never populate it.
             */
            @Data
            public static class SuggestedQuestions{
                /**
                 * 分组名称
                 */
                private String groupName;
                /**
                 * 该组包含的问题
                 */
                private List<Questions> questions;

                @Data
                public static class Questions{
                    /**
                     * 问题内容
                     */
                    private String question;

                    private Map<String,Object> ext;
                }
            }

        }

        /**
         * A phrase group shown under the input box; both builders set components to an empty list
         * and keep only groups whose name is non-null.
         */
        @Data
        public static class InspirationPhrases {
            /**
             * 分组名称
             */
            private String groupName;
            /**
             * 分组包含的模组code
             */
            private String moduleCode;

            /**
             * 该组包含的模板
             */
            private List<QueryTemplates> queryTemplates;

            /**
             * 灵感短语包含的数据组件（用于配置选项，l类型，默认值等）
             */
            private List<InspirationPhraseComponent> components;

            /**
             * Returns an empty list for null or empty input. "name" and "code" go through
             * String.valueOf, so a missing "code" becomes the text "null". Each map must carry a
             * "questions" list, since it is streamed without a null check.
             */
            public static List<InspirationPhrases> builderInspirationPhrases(List<Map<String, Object>> commandIntentions) {
                List<InspirationPhrases> phrases = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(commandIntentions)) {
                    for (Map<String, Object> commandIntention : commandIntentions) {

                        InspirationPhrases inspirationPhrases = new InspirationPhrases();
                        inspirationPhrases.setComponents(new ArrayList<>());
                        inspirationPhrases.setGroupName(String.valueOf(commandIntention.get("name")));
                        inspirationPhrases.setModuleCode(String.valueOf(commandIntention.get("code")));
                        //组装问题
                        List<Map<String, Object>> questions = (List) commandIntention.get("questions");
                        List<QueryTemplates> queryTemplates = questions.stream().map(question -> {
                            QueryTemplates queryTemplate = new QueryTemplates();
                            // Each question's "question" becomes content and its "lang" map, cast
                            // unchecked, becomes ext; a question without "question" gets content
                            // "null".
                            queryTemplate.setContent(String.valueOf(question.get("question")));
                            queryTemplate.setExt((Map<String, Object>) question.get("lang"));
                            return queryTemplate;
                        }).collect(Collectors.toList());
                        inspirationPhrases.setQueryTemplates(queryTemplates);
                        // The group is fully built and then dropped when "name" is absent; a group
                        // with zero questions is still kept.
                        if(Objects.nonNull(commandIntention.get("name"))){
                            phrases.add(inspirationPhrases);
                        }

                    }
                }
                return phrases;
            }


            /**
             * 新版本灵感短语实体类方法
             */
            public static List<InspirationPhrases> builderInspirationPhrasesV1(List<KMCommandIntentionsDTO> commandIntentions) {
                // DTO counterpart of builderInspirationPhrases: group name from
                // intentionGroupName, module code from code, and one template per intention with
                // its text and lang. Null or empty input yields an empty list.
                List<InspirationPhrases> phrases = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(commandIntentions)){
                    for (KMCommandIntentionsDTO commandIntention : commandIntentions) {
                        InspirationPhrases inspirationPhrases = new InspirationPhrases();
                        inspirationPhrases.setComponents(new ArrayList<>());
                        inspirationPhrases.setGroupName(commandIntention.getIntentionGroupName());
                        inspirationPhrases.setModuleCode(commandIntention.getCode());
                        // getIntentions must be non-null for each group, because the loop below
                        // iterates it directly.
                        List<KMCommandIntentionsDTO.Intention> questions = commandIntention.getIntentions();
                        List<QueryTemplates> queryTemplates = new ArrayList<>();
                        for (KMCommandIntentionsDTO.Intention dto : questions){
                            QueryTemplates query = new QueryTemplates();
                            query.setContent(dto.getIntention());
                            query.setExt(dto.getLang());
                            queryTemplates.add(query);
                        }
                        inspirationPhrases.setQueryTemplates(queryTemplates);
                        // Unlike the map version, the name is copied as is, so a null group name
                        // drops the group instead of becoming "null".
                        if(Objects.nonNull(commandIntention.getIntentionGroupName())){
                            phrases.add(inspirationPhrases);
                        }
                    }
                }

                return phrases;
            }

            /**
             * 将原始指令意图列表扩展为原来的1200倍
             * @param commandIntentions 原始数据列表
             * @return 扩展后的数据列表
             */
            private static List<Map<String, Object>> testCommandIntentionsData(List<Map<String, Object>> commandIntentions) {
                if (commandIntentions == null || commandIntentions.isEmpty()) {
                    System.out.println("输入数据为空，无法进行扩展");
                    return new ArrayList<>();
                }

                // 创建结果列表，初始容量设为原列表的1200倍
                List<Map<String, Object>> expandedData = new ArrayList<>(commandIntentions.size() * 1200);

                // 扩展数据1200倍
                for (int i = 0; i < 1200; i++) {
                    for (Map<String, Object> original : commandIntentions) {
                        // 创建复制的Map
                        Map<String, Object> copy = new HashMap<>(original.size());

                        // 复制原始Map的所有键值对
                        for (Map.Entry<String, Object> entry : original.entrySet()) {
                            // 对于值为集合或Map的情况，创建新的集合实例
                            Object value = entry.getValue();
                            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                                // 基本类型直接复制
                                copy.put(entry.getKey(), value);
                            } else if (value instanceof List) {
                                // 列表类型创建新的列表实例
                                copy.put(entry.getKey(), new ArrayList<>((List<?>) value));
                            } else if (value instanceof Map) {
                                // Map类型创建新的Map实例
                                copy.put(entry.getKey(), new HashMap<>((Map<?, ?>) value));
                            } else {
                                // 其他类型（如自定义对象），这里简单复制引用
                                copy.put(entry.getKey(), value);
                            }
                        }
                        expandedData.add(copy);
                    }
                }

                return expandedData;
            }

            /**
             * Option component of a phrase group; the builders here always leave this list empty.
             */
            @Data
            public static class InspirationPhraseComponent {
                //组件名称
                private String name;
                //组件类型
                private String type;
                //组件内容
                private String defaultValue;
            }
            /**
             * One phrase template; ext holds the localized map taken from the source question or
             * intention.
             */
            @Data
            public static class QueryTemplates{
                /**
                 * 问题内容
                 */
                private String content;
                /**
                 * 扩展内容（本地化）
                 */
                private Map<String, Object> ext;
            }

        }

        /**
         * Custom component descriptor; builderAssistant sets an instance with every field null.
         */
        @Data
        public static class CustomConfig{
            /**
             * 客制化组件号
             */
            private String name;
            /**
             * 客制化组件存储位置   模块联盟需要
             */
            private String path;
            /**
             * 客制化打包文件名称   模块联盟需要
             */
            private String chunkName;
            /**
             * 客制化组件remote name   模块联盟需要
             */
            private String remoteName;

            /**
             * 客制化组件引入方式    模块联盟需要
             */
            private String exposedModule;

        }

        /**
         * Input box settings; builderAssistant sets only placeholder and lang, leaving type,
         * options and hooks null.
         */
        @Data
        public static class InputConfig {
            /**
             * 输入框暗文
             */
            private String placeholder;
            /**
             * 输入框文本类型
             */
            private List<String> type;
            /**
             * 输入框对于选项
             */
            private List<String> options;

            /**
             * 输入框钩子函数
             */
            private List<Hooks> hooks;

            /**
             * 本地化内容
             */
            private Map<String, Object> lang;
            /**
             * Hook entry naming its event source and two hooks as strings; not populated in this
             * class.
             */
            @Data
            public static class Hooks {
                private String eventSource;
                private String afterInitHook;
                private String beforeHook;
            }

        }

        /**
         * Dialogue mode holder; builderAssistant always sets "topicBasedDialogueMode".
         */
        @Data
        public static class DialogueMode{
            /**
             * 对话模式
             */
            private String mode;
        }
    }
}
