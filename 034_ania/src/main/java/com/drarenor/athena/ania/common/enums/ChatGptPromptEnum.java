/*
 * Holds the fixed settings for each chat-model prompt: a system prompt with optional example
 * exchanges, a user template with #(...) or #{...} placeholders, an interface data map from
 * ChatGptConstants, two sampling values, a description, an async flag and a token limit. Lombok
 * generates getters for the per-constant fields. getPromptStandardCases returns the system prompt
 * and its example list. It first checks a static map keyed by constant name and otherwise parses
 * systemAndCases. Parsing reads the text through FileUtils when the pair's key is TRUE, cuts it at
 * the <cases_start> marker, and splits the rest on the words user and assistant into
 * question-answer pairs.
 */
package com.drarenor.athena.ania.common.enums;

import cn.hutool.core.text.CharSequenceUtil;

import com.drarenor.athena.ania.common.ChatGptConstants;
import com.drarenor.athena.ania.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Getters are generated only for the instance fields, so the static map stays private and is
 * reached through getPromptStandardCases. The primitive boolean field gets an isAsynchronous
 * getter.
 */
@Getter
public enum ChatGptPromptEnum {

    /**
     * 综合助理上下文汇总
     */
    MULTI_DIALOGUE(Pair.of(Boolean.TRUE, "chatgpt/multi_dialogue.md"),
            Pair.of(Boolean.FALSE, "#{userPrompt}"),
            ChatGptConstants.GTP4O_INTERFACE_DATA, 1d, 0d,
            "综合助理上下文汇总", false, 0),

    /**
     * Uses the same system file as MULTI_DIALOGUE. Only the user template differs, since it
     * appends an instruction to reply in Traditional Chinese, along with the description written
     * in Traditional script.
     */
    MULTI_DIALOGUE_TW(Pair.of(Boolean.TRUE, "chatgpt/multi_dialogue.md"),
            Pair.of(Boolean.FALSE, "#{userPrompt}，回答時請以繁體中文輸出"),
            ChatGptConstants.GTP4O_INTERFACE_DATA, 1d, 0d,
            "綜合助理上下文匯總", false, 0),


    /**
     * 设计器助理
     * 第一层意图判断
     */
    DESIGNER_START_CLASSIFY_COMMAND(Pair.of(Boolean.TRUE, "chatgpt/start_classify_command.md"),
            Pair.of(Boolean.FALSE,
                    "用户传送的讯息「\"娜娜\"，#(content)」，请在思考选择命令的原因后简短回答JSON，不要增加说明额外信息"),
            ChatGptConstants.GTP35_16K_INTERFACE_DATA, 0d, 0.3d,
            "第一层意图判断-设计器助理", false, 0),
    /**
     * 意图识别
     */
    INTENT_RECOGNITION(Pair.of(Boolean.TRUE, ""),
            Pair.of(Boolean.FALSE, ""),
            ChatGptConstants.COMMON_INTERFACE_DATA, 0d, 0.3d,
            "意图识别", false, 0),

    /**
     * 用户回复任务指令
     */
    REPLY_TASK_COMMAND(Pair.of(Boolean.TRUE, "chatgpt/replyTaskCommand.md"),
            Pair.of(Boolean.FALSE,
                    "用户语料的实体类别：{#(entityCategory)} \n" +
                            "任务对话互动讯息：\n" +
                            "#(taskContextMessage) \n" +
                            "用户回覆历史纪录：{<msgTxt>:<msgGroup>}=#(taskContext) \n" +
                            "请在思考选择命令的原因后简短回答JSON，不要增加说明额外信息"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 1d,
            "用户回复任务指令", false, 0),

    /**
     * 用户分类判断指令
     */
    START_CLASSIFY_COMMAND(Pair.of(Boolean.TRUE, "chatgpt/startClassifyCommand.md"),
            Pair.of(Boolean.FALSE,
                    "用户讯息「\"娜娜\"，#(content)」，请在思考选择命令的原因后简短回答JSON，不要增加说明额外信息"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 0.3d,
            "用户分类判断指令", false, 200),

    /**
     * 外勤助理
     * 第一层意图判断
     */
    ADVISER_START_CLASSIFY_COMMAND(Pair.of(Boolean.TRUE, "chatgpt/assistant/adviser/startClassifyCommand.md"),
            Pair.of(Boolean.FALSE,
                    "用户传送的讯息「#(content)」，请在思考选择命令的原因后简短回答JSON，不要增加说明额外信息"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 0.3d,
            "第一层意图判断-外勤助理", false, 200),

    /**
     * 会务助理
     * 第一层意图判断
     */
    CONFERENCE_START_CLASSIFY_COMMAND(Pair.of(Boolean.TRUE, "chatgpt/assistant/conference/startClassifyCommand.md"),
            Pair.of(Boolean.FALSE,
                    "用户传送的讯息「\"娜娜\"，#(content)」，请在思考选择命令的原因后简短回答JSON，不要增加说明额外信息"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 0.3d,
            "第一层意图判断-会务助理", false, 200),


    /**
     * 验证答案是否偏离主题和引导
     */
    VERIFY_ANSWER_GUIDE(Pair.of(Boolean.TRUE, "chatgpt/verifyAnswerGuideCommand.md"),
            Pair.of(Boolean.FALSE,
                    "待处理任务: #(target)，任务信息:「#(taskDesc)」\n" +
                            "用户:「#(content)」\n" +
                            "请简短回答，不要增加说明额外信息"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 0.2d,
            "是否偏离主题和引导", false, 0),

    /**
     * 获取收集类要素数据
     */
    USER_LANGUAGE_ELEMENTS_EXTRACTION(Pair.of(Boolean.TRUE, "chatgpt/collect/userLanguageElementsExtraction.md"),
            Pair.of(Boolean.FALSE,
                    "element:#(element)。\n  " +
                            "今天是#(week)日期#(today)。用户讯息:#(content)，请回答JSON，不要增加说明额外信息"),
            ChatGptConstants.GTP35_16K_INTERFACE_DATA, 0d, 0.2d,
            "获取收集类要素数据", false, 0),


    /**
     * 用户内容纠错指令
     */
    CONTENT_ORGANIZATION_NEW(Pair.of(Boolean.FALSE,
            "你的工作是根据用户反馈的内容进行错误校正和书面化整理，请依照下列规则进行校稿后再回答用户。\n" +
                    "「N」表示：用户反馈的内容完全不需要進行校正或用户没有提供反馈内容。\n" +
                    "下列为校稿需要遵守的规则：\n" +
                    "1.请保留原意，修正错误的词汇，删除多余的标点符号，校稿文字以通顺流畅为主，并且不要增加任何描述(例如:解释、说明原因、说明结果)。\n" +
                    "2.当反馈内容无法进行修正或无需进行修正时，则简短回答「N」。\n" +
                    "3.当反馈内容太简短，无法确定上下文及意思，因此无法进行修正时，则简短回答「N」。 \n" +
                    "4.当反馈内容需要进一步的上下文才能确定其意义时，则简短回答「N」。 \n" +
                    "5.若触发 Azure OpenAI 内容管理原则的提示，则简短回答「N」。\n" +
                    "6.如果用户反馈的内容为餐厅名、饮料店名称等专有名词，若没有合适词汇校正，如五桐号、鮮珂之家，则简短回答「N」。\n" +
                    "7.不要修正专有名词，例如\"娜娜帮我\"、\"星辰资讯\"。\n" +
                    "8.校正文字不可以自行增加其他多余文字。\n" +
                    "9.依據user的<语言别>的语言類型，回答應採用<语言别>對應的[zh-TW]繁體中文或[zh-CN]簡體中文。當user的<语言别>為[zh-TW]時，應使用繁體中文回答；當user的<语言别>為[zh-CN]時，應使用簡體中文回答。\n" +
                    "\n" +
                    "在回答之前重新判断並确认清楚答案后再回答。\n" +
                    "\n" +
                    "## Examples:\n" +
                    "1.\t语言别zh-CN的范例:\n" +
                    "\"\"\"\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「客户丙项目，经展在65Pct」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "客户丙项目，进展在65% \n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「幕前协调状况大约90Pa」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "目前协调状况大约90%\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「他负责客户丙项目的金度木钱是百分之十六」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "他负责客户丙项目的进度目前是百分之十六\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「彩色喷雾进度木前状况已经完成了」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "产生分录进度目前状况已经完成了\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「已完成橡木进度10%」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "已完成项目进度10%。\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「发起一个五月二十日恰公单」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "发起一个五月二十日洽公单。\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「项目进度已完成百分之八十」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "N\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「已完成百分之七十」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "N\n" +
                    "input:\n" +
                    "语言别：zh-CN\n" +
                    "用户反馈的内容：「已完成进度」\n" +
                    "将用户反馈的进度内容进行错误校正和书面化整理，不要增加任何解释描述。\n" +
                    "output:\n" +
                    "N\n" +
                    "\"\"\"\n" +
                    "2.\t语言别zh-TW的范例:\n" +
                    "\"\"\"\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶反饋的內容：「客戶丙項目，經展在65Pct」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "客戶丙項目，進展在65% \n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶回饋的內容：「幕前協調狀況約90Pa」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "目前協調狀況約90%\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶回饋的內容：「他負責客戶丙項目的金度木錢是百分之十六」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "他負責客戶丙專案的進度目前是百分之十六\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶回饋的內容：「彩色噴霧進度木前狀況已經完成了」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "產生分錄進度目前狀況已經完成了\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶回饋的內容：「已完成橡木進度10%”\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "已完成項目進度10%\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶反饋的內容：「項目進度已完成百分之八十」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "N\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶反饋的內容：「已完成百分之七十」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "N\n" +
                    "input:\n" +
                    "語言別：zh-TW\n" +
                    "用戶反饋的內容：「已完成進度」\n" +
                    "將用戶反饋的進度內容進行錯誤校正和書面化整理，不要增加任何解釋描述。\n" +
                    "output:\n" +
                    "N"),
            Pair.of(Boolean.FALSE,
                    "#(language)\n" +
                            "#(content)\n" +
                            "#(element)"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 1d,
            "内容纠错", false, 0),


    /**
     * 用户语料抽取实体类别
     */
    ENTITY_CATEGORY_COMMAND(Pair.of(Boolean.TRUE, "chatgpt/entityCategoryCommand.md"),
            Pair.of(Boolean.FALSE,
                    "“用户讯息”=\"#(content)\"，以JSON格式回答\"用户讯息\"包含的实体类别，不要增加说明"),
            ChatGptConstants.GTP4O_MINI_INTERFACE_DATA, 0d, 0.3d,
            "用户话语实体类型指令", false, 0),
    /**
     * Closes the constant list. Every constant above passes asynchronous false and a user pair
     * keyed FALSE. maxTokens is 200 for START_CLASSIFY_COMMAND, ADVISER_START_CLASSIFY_COMMAND and
     * CONFERENCE_START_CLASSIFY_COMMAND and 0 for the rest.
     */
    ;

    /**
     * Stores the arguments as given, with no validation or copying, so a constant shares its Pair
     * and Map objects with any other holder of them. maxTokens is a double although the constants
     * pass int literals, which widen, e.g. 200 becomes 200.0.
     */
    ChatGptPromptEnum(final Pair<Boolean, String> systemAndCases, final Pair<Boolean, String> user, final Map<String, Object> gptInterface, final double temperature, final double top, final String desc, final boolean asynchronous, final double maxTokens) {
        this.systemAndCases = systemAndCases;
        this.user = user;
        this.gptInterface = gptInterface;
        this.temperature = temperature;
        this.top = top;
        this.desc = desc;
        this.asynchronous = asynchronous;
        this.maxTokens = maxTokens;
    }

    /**
     * 系统提示及标准例子
     * true 文件路径
     * false 文件内容
     */
    private final Pair<Boolean, String> systemAndCases;
    /**
     * Has the same Boolean-plus-text shape as systemAndCases, but every constant uses key FALSE,
     * so the value is the template text itself. Nothing in this enum reads the key or fills the
     * placeholders.
     */
    private final Pair<Boolean, String> user;
    /**
     * Points at a map constant in ChatGptConstants. Several constants reference the same map
     * object, for example GTP4O_MINI_INTERFACE_DATA, so a change made through getGptInterface is
     * seen by all of them.
     */
    private final Map<String, Object> gptInterface;
    /**
     * Set to 0 or 1 by the constants above.
     */
    private final double temperature;
    /**
     * Ranges from 0 to 1 in the constants above, e.g. 0.3 for the classify commands and 1 for the
     * reply-task and correction prompts.
     */
    private final double top;
    /**
     * 描述
     */
    private final String desc;
    /**
     * 请求异步
     */
    private final boolean asynchronous;
    /**
     * 最大token数
     */
    private final double maxTokens;
    /**
     * Keyed by the constant's name(), each value pairs a system prompt with a list of (user,
     * assistant) example pairs. It is static, so one map serves all constants, and
     * getPromptStandardCases consults it before parsing.
     */
    private static final Map<String, Pair<String, List<Pair<String, String>>>> PROMPT_STANDARD_CASES
            = new HashMap<>();

    /**
     * Returns the entry stored under this constant's name when one exists. Otherwise it parses
     * systemAndCases on this call, which for a file-backed constant means reading the file again,
     * because the parsed result is not put into the map here.
     */
    public Pair<String, List<Pair<String, String>>> getPromptStandardCases() {
        Pair<String, List<Pair<String, String>>> promptStandardCases = PROMPT_STANDARD_CASES.get(this.name());
        return Objects.nonNull(promptStandardCases) ? promptStandardCases : getPromptSystemAndCases(systemAndCases);
    }

    /**
     * Text before the first <cases_start> is the system prompt, text between the first and second
     * marker holds the examples, and anything after a second marker is not read. Null input, blank
     * text or text that splits into nothing yields a null system prompt and an empty list.
     */
    private static Pair<String, List<Pair<String, String>>> getPromptSystemAndCases(Pair<Boolean, String> standardCases) {
        if (Objects.isNull(standardCases)) {
            return Pair.of(null, Collections.emptyList());
        }
        String standardContent = standardCases.getValue();
        // Key TRUE means the value is a path whose file content replaces it. Key FALSE keeps the
        // inline text, as CONTENT_ORGANIZATION_NEW does.
        if (Boolean.TRUE.equals(standardCases.getKey())) {
            standardContent = FileUtils.readFromFilePath(standardCases.getValue());
        }
        if (StringUtils.isBlank(standardContent)) {
            return Pair.of(null, Collections.emptyList());
        }
        // split takes a regex, but the marker holds no special characters, so it matches
        // literally. Trailing empty strings are dropped, so text that is exactly <cases_start>
        // splits into a zero-length array, which the next check catches.
        String[] standardList = standardContent.split("<cases_start>");
        if (ArrayUtils.isEmpty(standardList)) {
            return Pair.of(null, Collections.emptyList());
        }
        // Index 0 exists because the array is non-empty here. When the text starts with the
        // marker, e.g. "<cases_start>x" giving ["", "x"], the system prompt is the empty string
        // rather than null.
        String system = removeFix(standardList[0]);
        if (standardList.length > 1) {
            // Each occurrence of the word user starts a new chunk, so that word inside example
            // text cuts the example apart. The piece before the first user, usually just a line
            // break, has no assistant in it and is dropped by the length check below.
            String[] userStandardList = standardList[1].split("user");
            if (ArrayUtils.isNotEmpty(userStandardList)) {
                List<Pair<String, String>> standardCasesList = new ArrayList<>();
                for (String cases : userStandardList) {
                    String[] split = cases.split("assistant");
                    // A chunk becomes a pair only when assistant splits it into exactly two
                    // pieces: "\nHi\nassistant\nHello\n" gives ("Hi", "Hello"). A chunk with no
                    // assistant, with two of them, or with nothing after assistant (the trailing
                    // empty piece is removed, leaving length 1) is skipped.
                    if (ArrayUtils.isNotEmpty(split) && split.length == 2) {
                        standardCasesList.add(Pair.of(removeFix(split[0]), removeFix(split[1])));
                    }
                }
                // This branch returns a mutable ArrayList, unlike the immutable empty lists
                // returned by the other branches.
                return Pair.of(system, standardCasesList);
            } else {
                // Reached when the example section splits into zero pieces, e.g. when the text
                // after the marker is exactly user.
                return Pair.of(system, Collections.emptyList());
            }
        }
        // No <cases_start> marker was found, so the whole text is the system prompt.
        return Pair.of(system, Collections.emptyList());
    }

    /**
     * Returns the text trimmed, so "\r\nHi\r\n" becomes "Hi"; trim already removes line breaks at
     * both ends because they count as whitespace. A null argument would throw, but every caller
     * passes an element of a split result, which is never null.
     */
    private static String removeFix(String config) {
        String configSuffix = CharSequenceUtil.removeSuffix(CharSequenceUtil.removeSuffix(config.trim(), "\n"), "\r");
        return CharSequenceUtil.removePrefix(CharSequenceUtil.removePrefix(configSuffix, "\n"), "\r");
    }
}
