/*
 * Static helpers for chat-model calls: they build request bodies and parse reply text into
 * structured values. To build a request, prompt text first has its placeholders replaced. Then
 * getPromptArray or get4oPromptArray order the role-tagged messages: system prompt, example
 * user/assistant pairs, then the real question. Finally getRequestParam or buildRequestParam wrap
 * that list with temperature and top_p in a {key:0, data:{interface fields…, data:prompt}}
 * envelope. To parse a reply, getConvertStr pulls values out of a bracketed region, the text is
 * split on the ideographic comma 、, and items are kept only if they pass strict date, date-time or
 * time checks, or they are turned into min/max range maps. No mutable state is shared; the only
 * static data are the weekday tables and the logger.
 */
package com.drarenor.athena.ania.util;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ChatGptConstants;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.validator.GenericValidator;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatGptUtils {

    /**
     * Only getTimeRangeRule logs, and only for the exceptions it catches.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChatGptUtils.class);

    /**
     * 创意层度
     */
    public final static String GPT_TEMPERATURE = "temperature";
    /**
     * 采样数
     */
    public final static String GPT_TOP = "top_p";
    /**
     * GPT access方法
     */
    public final static String GPT_METHOD = "method";
    /**
     * GPT 提示语 Promp对象
     */
    public final static String GPT_PROMPT = "prompt";
    /**
     * GPT 返回Token最大限制
     */
    public final static String GPT_MAX_TOKENS = "max_tokens";
    /**
     * GPT 持续对话提示语聊天角色
     */
    public final static String GPT_PROMPT_ROLE = "role";
    /**
     * GPT 持续对话人类
     */
    public final static String GPT_PROMPT_ROLE_USER = "user";
    /**
     * GPT 持续对话系统提示
     */
    public final static String GPT_PROMPT_ROLE_SYSTEM = "system";
    /**
     * 推测回答的格式
     */
    public final static String GPT_PROMPT_ROLE_ASSISTANT = "assistant";
    /**
     * GPT 提示词内容
     */
    public final static String GPT_PROMPT_CONTENT = "content";
    /**
     * GPT Date Time范围分隔字符
     */
    public final static String GPT_TIME_CHAR = "-";
    /**
     * GPT Date Time无意义字符
     */
    public final static String GPT_TIME_NULL = "null";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry 0 must be Sunday and entry 6 Saturday;
     * reordering it breaks getWeekOfDate.
     */
    private static final String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Same Sunday-first order as weekDays, read by getWeekOfDateQiagong with the same index
     * arithmetic.
     */
    private static final String[] weekDaysQiagong = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private ChatGptUtils() {
        super();
    }

    /**
     * 获取请求参数
     *
     * @param gptInterface GPT接口参数
     * @param promptStandardCases 回答的样板列表
     * @param userParam 用户填写参数
     * @param temperature 创意程度
     * @param top 采样样本数
     * @param nameValues 参数替换键值对列表
     * @return 请求参数
     */
    public static JSONObject getRequestParam(Map<String, Object> gptInterface,
        Pair<String,List<Pair<String,String>>> promptStandardCases, String userParam,
                                             double temperature, double top,BasicNameValuePair... nameValues){
        // Starts from the raw user text; if userParam or the varargs array is null no substitution
        // happens, and a null prompt then adds no user message.
        String promptData = userParam;
        if(Objects.nonNull(nameValues) && Objects.nonNull(userParam)){
            for (BasicNameValuePair nameValue : nameValues){
                // Replacements run in array order on the result so far, literally and for every
                // occurrence, so a later pair can rewrite text an earlier one inserted: pairs
                // {a}→{b} then {b}→x turn "{a}" into "x".
                promptData = promptData.replace(nameValue.getName(),nameValue.getValue());
            }
        }
        // promptStandardCases must be non-null, since the overload it reaches reads its key and
        // value directly.
        JSONObject prompt = new JSONObject()
                .fluentPut(ChatGptUtils.GPT_TEMPERATURE, temperature)
                .fluentPut(ChatGptUtils.GPT_TOP, top)
                .fluentPut(ChatGptUtils.GPT_PROMPT,getPromptArray(promptStandardCases,promptData));
        JSONObject requestData = new JSONObject();
        requestData.fluentPut("key", 0);
        // Every gptInterface entry is copied first; putting "data" afterwards means a "data" key
        // in gptInterface is replaced by the prompt.
        JSONObject data = new JSONObject().fluentPutAll(gptInterface);
        data.fluentPut("data",prompt);
        requestData.fluentPut("data",data);
        return requestData;
    }

    /**
     * 生成提示语Prompt列表
     *
     * @param systemContent 提示语予以Prompt
     * @param userContent 提问语
     * @return  提示语Prompt列表
     */
    public static List<JSONObject> getPromptArray(String systemContent,String userContent){
        // Each message is added only for non-blank text, so two blank inputs give an empty list
        // rather than messages with empty content.
        List<JSONObject> promptArray = new ArrayList<>();
        if(StringUtils.isNotBlank(systemContent)){
            promptArray.add(getSystemPrompt(systemContent));
        }
        if(StringUtils.isNotBlank(userContent)){
            promptArray.add(getUserPrompt(userContent));
        }
        return promptArray;
    }

    /**
     * 获取提示语Prompt列表
     *
     * @param promptStandardCases 提示语及参照样本Pair对象
     * @param userContent 提问语
     * @return 提示语Prompt列表
     */
    public static List<JSONObject> getPromptArray(Pair<String,List<Pair<String,String>>> promptStandardCases,String userContent){
        // Uses the pair's key as the system prompt and its value as the list of example
        // question/answer pairs.
        return getPromptArray(promptStandardCases.getKey(),promptStandardCases.getValue(),userContent);
    }

    /**
     * 提示语Prompt
     *
     * @param promptContent 提示语
     * @return  提示语Prompt
     */
    private static JSONObject  getSystemPrompt(String promptContent){
        // Builds one message with role and content keys, the same shape getUserPrompt and
        // getAssistantPrompt produce with other roles.
        return new JSONObject().fluentPut(ChatGptUtils.GPT_PROMPT_ROLE, ChatGptUtils.GPT_PROMPT_ROLE_SYSTEM)
                .fluentPut(ChatGptUtils.GPT_PROMPT_CONTENT, promptContent);
    }

    /**
     * 提问语Prompt
     *
     * @param promptContent 问题
     * @return  提问语Prompt
     */
    private static JSONObject  getUserPrompt(String promptContent){
        return new JSONObject().fluentPut(ChatGptUtils.GPT_PROMPT_ROLE, ChatGptUtils.GPT_PROMPT_ROLE_USER)
                .fluentPut(ChatGptUtils.GPT_PROMPT_CONTENT, promptContent);
    }

    /**
     * 回答语Prompt
     *
     * @param promptContent 答案
     * @return 回答语
     */
    private static JSONObject  getAssistantPrompt(String promptContent){
        return new JSONObject().fluentPut(ChatGptUtils.GPT_PROMPT_ROLE, ChatGptUtils.GPT_PROMPT_ROLE_ASSISTANT)
                .fluentPut(ChatGptUtils.GPT_PROMPT_CONTENT, promptContent);
    }

    /**
     * datetime类型的时间范围校验，有效数据
     * yyyy/MM/dd HH:mm:ss-yyyy/MM/dd HH:mm:ss
     * null-yyyy/MM/dd HH:mm:ss
     * yyyy/MM/dd HH:mm:ss-null
     * 2023/08/06 20:35:50-2023/08/22 15:34:02
     *
     * @param dateTimeStr 时间范围对象如：2023/08/06 20:35:50-2023/08/22 15:34:02
     * @return 时间范围对象，约束key:min，格式化时间字符串;key:max,格式化时间字符串
     */
    public static Map<String,Object> getDateTimeRangeRule(String dateTimeStr){
        return getTimeRangeRule(dateTimeStr,"yyyy/MM/dd HH:mm:ss");
    }

    /**
     * Date类型的时间范围校验，有效数据
     * yyyy/MM/dd-yyyy/MM/dd
     * null-yyyy/MM/dd
     * yyyy/MM/dd-null
     * 2023/08/06-2023/08/22
     *
     * @param dateStr 时间范围对象如：2023/08/06-2023/08/22
     * @return 时间范围对象，约束key:min，格式化日期字符串;key:max,格式化日期字符串
     */
    public static Map<String,Object> getDateRangeRule(String dateStr){
        return getTimeRangeRule(dateStr,"yyyy/MM/dd");
    }

    /**
     * 时间范围校验，有效数据
     * null-null （异常处理）
     * null-yyyy/MM/dd HH:mm:ss
     * yyyy/MM/dd HH:mm:ss-null
     * yyyy/MM/dd HH:mm:ss-yyyy/MM/dd HH:mm:ss
     *
     * @param dateStr 时间范围对象如：2023/08/06-2023/08/22
     * @param datePattern 时间模式
     * @return 时间范围对象，约束key:min;datePattern格式字符串,key:max;datePattern格式字符串
     */
    public static Map<String,Object> getTimeRangeRule(String dateStr,String datePattern){
        // Without text or a hyphen there is no min/max pair to read, so null is returned.
        if(StringUtils.isBlank(dateStr) || !dateStr.contains(GPT_TIME_CHAR)){
            return null;
        }
        try {
            // Only the first 、-separated segment is used; further ranges in the string are
            // ignored.
            String[] split = dateStr.split("、");
            // Splitting on the hyphen works because both patterns use slashes and colons.
            // String.split drops trailing empty parts, so "2023/08/06-" yields one element and
            // returns null below; extra parts past the second are ignored.
            String[] ruleTime = split[0].split(GPT_TIME_CHAR);
            if(ruleTime.length <= 1){
                return null;
            }
            String min = Objects.nonNull(ruleTime[0])? ruleTime[0].trim() : null;
            String max = Objects.nonNull(ruleTime[1])? ruleTime[1].trim() : null;
            // The literal word null marks an open side, but with both sides open there is no bound
            // at all, so null is returned.
            if(GPT_TIME_NULL.equals(min) && GPT_TIME_NULL.equals(max)){
                return null;
            }
            // The same formatter later formats the results, so the output uses exactly the
            // caller's pattern, for example date-only for getDateRangeRule.
            DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder().appendPattern(datePattern)
                    .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                    .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                    .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                    .toFormatter();
            LocalDateTime minDataTime;
            if(GPT_TIME_NULL.equals(min)){
                // An open lower bound means the current moment; with the date-only pattern only
                // today's date appears in the output.
                minDataTime = LocalDateTime.now();
            }else{
                // The strict check runs before parsing, so text that does not fit the pattern
                // returns null here instead of reaching the catch.
                if(!GenericValidator.isDate(min, datePattern , true)){
                    return null;
                }
                // LocalDateTime.parse needs both date and time fields. With the "yyyy/MM/dd"
                // pattern from getDateRangeRule, the formatter defaults the time to 00:00:00.
                minDataTime = LocalDateTime.parse(min , dateTimeFormatter);
            }
            LocalDateTime maxDataTime;
            if(GPT_TIME_NULL.equals(max)){
                // An open upper bound is 365 days after min: "2023/08/06-null" with the date
                // pattern gives max 2024/08/05, because the leap day falls inside that span.
                maxDataTime = minDataTime.plusDays(365L);
            }else{
                if(!GenericValidator.isDate(max, datePattern , true)){
                    return null;
                }
                maxDataTime = LocalDateTime.parse(max , dateTimeFormatter);
            }
            // Min must be strictly earlier, so equal bounds give null, as does an open min with a
            // past max such as "null-2020/01/01".
            if(!minDataTime.isBefore(maxDataTime)){
                return null;
            }
            // Both values are strings in the caller's pattern: "2023/08/06-2023/08/22" gives min
            // 2023/08/06 and max 2023/08/22.
            Map<String,Object> ruleData = new HashMap<>(2);
            ruleData.put("min",minDataTime.format(dateTimeFormatter));
            ruleData.put("max",maxDataTime.format(dateTimeFormatter));
            return ruleData;
        }catch (Exception ex){
            // Any exception is logged with both inputs and turned into null, so callers only ever
            // get a map or null.
            LOGGER.error("ChatGptUtils.getTimeRangeRule is error dateStr:{},datePattern:{}",dateStr,datePattern,ex);
            return null;
        }
    }

    /**
     * 从数据中获取日期对象部分
     * @param dateStr 原始数据
     * @return 日期数据列表
     */
    public static List<String> getDateData(String dateStr){
        // Only the first match of the bracket pattern is read; when it finds nothing (null) or
        // only blanks, the whole input is parsed instead.
        String convertData  =  getConvertStr(dateStr, ChatGptConstants.BRACKETS_TARGET);
        if(StringUtils.isBlank(convertData)){
            convertData = dateStr;
        }
        // An empty list, not null, is returned for missing input. Entries are trimmed and kept
        // only if they strictly match yyyy/MM/dd: "2023/08/06、 2023/13/01 、" gives just
        // 2023/08/06, since month 13 fails and the blank tail is dropped.
        if(StringUtils.isBlank(convertData)){
            return Collections.emptyList();
        }
        // 整理数据
        return Arrays.stream(convertData.split("、"))
                .filter(StringUtils::isNotBlank).map(String::trim)
                .filter(item -> GenericValidator.isDate(item, "yyyy/MM/dd", true))
                .collect(Collectors.toList());
    }

    /**
     * 从数据中获取日期时间对象部分
     * @param dateTimeStr 原始数据
     * @return 日期时间数据列表
     */
    public static List<String> getDateTimeData(String dateTimeStr){
        // Same extraction and fallback as getDateData, but each trimmed entry must match the full
        // yyyy/MM/dd HH:mm:ss pattern, so a bare date is dropped.
        String convertData  =  getConvertStr(dateTimeStr, ChatGptConstants.BRACKETS_TARGET);
        if(StringUtils.isBlank(convertData)){
            convertData = dateTimeStr;
        }
        if(StringUtils.isBlank(convertData)){
            return Collections.emptyList();
        }
        // 整理数据
        return Arrays.stream(convertData.split("、"))
                .filter(StringUtils::isNotBlank).map(String::trim)
                .filter(item -> GenericValidator.isDate(item, "yyyy/MM/dd HH:mm:ss", true))
                .collect(Collectors.toList());
    }

    /**
     * 从数据中获取时间对象部分
     * @param timeStr 原始数据
     * @return 时间数据列表
     */
    public static List<String> getTimeData(String timeStr){
        // Entries must match HH:mm and get ":00" appended, so "09:30" becomes "09:30:00"; an entry
        // that already has seconds fails the strict check and is dropped.
        String convertData  =  getConvertStr(timeStr, ChatGptConstants.BRACKETS_TARGET);
        if(StringUtils.isBlank(convertData)){
            convertData = timeStr;
        }
        if(StringUtils.isBlank(convertData)){
            return Collections.emptyList();
        }
        // 整理数据
        return Arrays.stream(convertData.split("、"))
                .filter(StringUtils::isNotBlank).map(String::trim)
                .filter(item -> GenericValidator.isDate(item, "HH:mm", true))
                .map(item -> item + ":00")
                .collect(Collectors.toList());
    }


    /**
     * 从dateTimeStr数据中获取DateTime Range时间范围
     *
     * @param dateTimeStr 时间数据源字符串
     * @return 返回时间范围对象列表
     */
    public static List<String>  getDateTimeRangeData(String dateTimeStr){
        // Unlike the single-value readers, each segment goes to convertDateTimeRange untrimmed;
        // that method trims both halves itself and returns null for anything invalid, and the
        // blank filter removes those nulls.
        String convertData  =  getConvertStr(dateTimeStr, ChatGptConstants.BRACKETS_TARGET);
        if(StringUtils.isBlank(convertData)){
            convertData = dateTimeStr;
        }
        if(StringUtils.isBlank(convertData)){
            return Collections.emptyList();
        }
        return Arrays.stream(convertData.split("、"))
                .map(timeStr -> convertDateTimeRange(timeStr))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());

    }

    /**
     * 从placeDataStr数据中获取"、"分割的地点数据列表
     *
     * @param placeDataStr 地点数据源字符串
     * @return 返回地点数据列表
     */
    public static List<String>  getPlaceData(String placeDataStr){
        return getOtherData(placeDataStr);
    }

    /**
     * 从otherDataStr数据中获取"、"分割的其他数据列表
     *
     * @param otherDataStr 其他数据源字符串
     * @return 返回其他数据列表
     */
    public static List<String>  getOtherData(String otherDataStr){
       // convertCommonStr may return the input unchanged, and a blank result gives an empty list.
       // Entries are not trimmed, so "A、 A" keeps both; distinct drops only exact repeats and
       // keeps first-seen order.
       String convertData = convertCommonStr(otherDataStr);
       if(StringUtils.isBlank(convertData)){
            return Collections.emptyList();
        }
       // 整理数据
       return Arrays.stream(convertData.split("、"))
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 普通类型对象转换
     *
     * 去除空格
     * {deviceName}  =》  deviceName
     * <TaskName:HW_STORAGE>  =》 TaskName:HW_STORAGE
     * <PROCESS_001>、<PROCESS_002>  =》 PROCESS_001
     *
     * @param dataStr 数据
     * @return 普通对象
     */
    public static String convertCommonStr(String dataStr){
        // Null or blank input comes back as it was, not as an empty string.
        if (StringUtils.isBlank(dataStr)){
            return dataStr;
        }
        // Wrapping is tested on the trimmed text, so surrounding spaces do not hide a bracket
        // pair; the outer delimiter decides which of the three patterns is applied.
        String dataTrim = dataStr.trim();
        String convertData;
        // {}
        if (StrUtil.isWrap(dataTrim, "{", "}")){
            convertData  =  getConvertStr(dataTrim, ChatGptConstants.BRACKETS_TARGET);
        } else if (StrUtil.isWrap(dataTrim, "[", "]")) { // []
            convertData  =  getConvertStr(dataTrim, ChatGptConstants.MIDDLE_BRACE_TARGET);
        } else if (StrUtil.isWrap(dataTrim, "<", ">")) { // <>
            convertData  =  getConvertStr(dataTrim, ChatGptConstants.ANGLE_BRACE_TARGET);
        } else {
            // Unwrapped text is returned as given, surrounding spaces included.
            convertData = dataStr;
        }
        // If the chosen pattern finds no match, the original untrimmed input is returned rather
        // than null.
        if(StringUtils.isBlank(convertData)){
            return dataStr;
        }else{
            return convertData;
        }
    }

    /**
     * dateTimeRange类型的时间范围校验，有效数据
     * yyyy/MM/dd HH:mm:ss-yyyy/MM/dd HH:mm:ss
     * 2023/08/06 20:35:50-2023/08/22 15:34:02
     *
     * @param dateTimeStr 时间范围对象如：2023/08/06 20:35:50-2023/08/22 15:34:02
     * @return 时间范围对象字符串如：2023/08/06 20:35:50-2023/08/22 15:34:02，异常，返回null
     */
    public static String convertDateTimeRange(String dateTimeStr){
        // Same hyphen check as getTimeRangeRule, but here both sides must be concrete date-times;
        // an open "null" side is not accepted.
        if(StringUtils.isBlank(dateTimeStr) || !dateTimeStr.contains(GPT_TIME_CHAR)){
            return null;
        }
        String[] dateTimeRange = dateTimeStr.split(GPT_TIME_CHAR);
        // Exactly two parts are required, so an extra hyphen or a missing end (dropped by split as
        // a trailing empty part) gives null.
        if(dateTimeRange.length != 2){
            return null;
        }
        String startTimeStr = dateTimeRange[0].trim();
        String endTimeStr = dateTimeRange[1].trim();

        if(!GenericValidator.isDate(startTimeStr, "yyyy/MM/dd HH:mm:ss", true) ||
                !GenericValidator.isDate(endTimeStr, "yyyy/MM/dd HH:mm:ss", true)){
            return null;
        }
        // Rebuilt from the trimmed halves, so " 2023/08/06 20:35:50 - 2023/08/22 15:34:02" comes
        // back without the spaces around the hyphen.
        return startTimeStr + GPT_TIME_CHAR + endTimeStr;
    }

    /**
     * 获取General对象
     *
     * @param data 数据
     * @param pattern 模式
     * @return General对象
     */
    public static String getConvertStr(String data, Pattern pattern) {
        // Blank input is returned unchanged (null stays null, spaces stay spaces), so callers test
        // the result with isBlank to cover both cases.
        if(StringUtils.isBlank(data)){
            return data;
        }
        Matcher matcher = pattern.matcher(data);
        // Only the first match is taken, and group() is the whole match; no match gives null.
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * 根据Date获得对应的周信息
     *
     * @param date 日期
     * @return 周信息
     */
    public static String getWeekOfDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, so subtracting one gives
        // the index into weekDays: a Wednesday is 4 and maps to index 3. The day is judged in the
        // default time zone that Calendar.getInstance uses.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 根据日期获得星期
     *
     * @param date 日期
     * @return 汉字格式：星期几
     */
    public static String getWeekOfDateQiagong(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Same Sunday-first index arithmetic as getWeekOfDate, reading the longer name table
        // instead.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDaysQiagong[w];
    }

    /**
     * 获取filter:rule的名称
     * {[$filter:rule.name]}
     *
     * @param data 原始数据
     * @param distinctCode 从原始数据是否将代码部分过滤
     * @return  filter:rule名称列表
     */
    public static List<String> getNames(String data,boolean distinctCode){
        // Takes the first angle-bracket match and falls back to the raw input when none is found.
        String convertData  =  getConvertStr(data, ChatGptConstants.ANGLE_BRACE_TARGET);
        if(StringUtils.isBlank(convertData)){
            convertData = data;
        }
        if(StringUtils.isBlank(convertData)){
            return Collections.emptyList();
        }
        // A comma anywhere in the text makes it the only separator, so mixed text such as "a,b、c"
        // splits into "a" and "b、c".
        String charStr = convertData.contains(",") ? "," : "、";
        if(distinctCode){
            return Arrays.stream(convertData.split(charStr))
                    .filter(StringUtils::isNotBlank).map(name -> {
                        // Keeps the text before the first colon, so "TaskName:HW_STORAGE" gives
                        // "TaskName"; with no colon, or a colon at index 0, the entry stays whole
                        // and untrimmed.
                        int indexOf = name.indexOf(":");
                        if(indexOf > 0){
                            return name.substring(0,indexOf);
                        }else{
                            return name;
                        }
                    }).collect(Collectors.toList());
        }else{
            // Entries keep their colons and any spaces; only blank ones are removed.
            return Arrays.stream(convertData.split(charStr))
                    .filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }
    }

    /**
     * 获取去重后的filter:rule名称数据
     * @param data 原始数据
     * @param distinctCode 从原始数据是否将代码部分过滤
     * @return 去重后的名称列表
     */
    public static List<String> getDistinctNames(String data,boolean distinctCode){
        // Deduplication keeps first-occurrence order; with distinctCode true, "A:1,A:2" collapses
        // to a single "A".
        List<String> names = getNames(data, distinctCode);
        if(CollectionUtils.isNotEmpty(names)){
            return names.stream().distinct().collect(Collectors.toList());
        }
        // An empty result is returned as is; getNames never returns null, so this method does not
        // either.
        return names;
    }

    /**
     * 获取请问题语
     *
     * @param system 系统Prompt
     * @param standardCasesList  AI参考答案列表
     * @param userContent 用户问题
     * @return Prompt列表
     */
    public static List<JSONObject> getPromptArray(String system,List<Pair<String,String>> standardCasesList, String userContent){
        // Messages come out as system, then one user/assistant pair per example, then the real
        // question; one example gives four messages in that order.
        List<JSONObject> promptArray = new ArrayList<>();
        if(StringUtils.isNotBlank(system)){
            promptArray.add(getSystemPrompt(system));
        }
        if(CollectionUtils.isNotEmpty(standardCasesList)){
            for (Pair<String, String> standardCases : standardCasesList) {
                // An example is used only when both question and answer are non-blank, so a
                // half-filled case never leaves a user message without its reply.
                if(StringUtils.isNotBlank(standardCases.getKey()) && StringUtils.isNotBlank(standardCases.getValue())){
                    promptArray.add(getUserPrompt(standardCases.getKey()));
                    promptArray.add(getAssistantPrompt(standardCases.getValue()));
                }
            }
        }
        if(StringUtils.isNotBlank(userContent)){
            promptArray.add(getUserPrompt(userContent));
        }
        return promptArray;
    }


    /**
     * 获取4o模型调用的请求数据
     * @param system 系统提示语
     * @param userContent 用户提问
     * @param typeValues 文字或图片URL
     * @return Prompt列表
     */
    public static List<JSONObject> get4oPromptArray(String system,String userContent,List<BasicNameValuePair> typeValues){
        // The system prompt stays a plain string message, while the user turn is built as a list
        // of typed content parts.
        List<JSONObject> promptArray = new ArrayList<>();
        if(StringUtils.isNotBlank(system)){
            promptArray.add(getSystemPrompt(system));
        }
        List<JSONObject> contentArray = new ArrayList<>();
        if(StringUtils.isNotBlank(userContent)){
            // The userContent text part, when present, always comes before any extra parts.
            contentArray.add(new JSONObject().fluentPut("type", "text").fluentPut("text", userContent));
        }
        if(CollectionUtils.isNotEmpty(typeValues)){
            for (BasicNameValuePair typeValue : typeValues) {
                // Parts are appended in list order. A text part stores its value under "text", an
                // image part nests it as {"url": value} under "image_url", and any other name is
                // skipped.
                if("text".equals(typeValue.getName())){
                    contentArray.add(new JSONObject().fluentPut("type", typeValue.getName())
                            .fluentPut(typeValue.getName(), typeValue.getValue()));
                }else if("image_url".equals(typeValue.getName())){
                    contentArray.add(new JSONObject().fluentPut("type", typeValue.getName())
                            .fluentPut(typeValue.getName(), new JSONObject().fluentPut("url", typeValue.getValue())));
                }
            }
        }
        // The user message is added only when at least one part exists, so the result may hold
        // just the system message, or nothing.
        if(CollectionUtils.isNotEmpty(contentArray)){
            promptArray.add(new JSONObject().fluentPut("role", "user").fluentPut("content", contentArray));
        }
        return promptArray;
    }

    /**
     * 提示语词数据替换
     *
     * @param dataStr 提示语
     * @param nameValues 替换列表
     * @return 替换后的提示语
     */
    public static String replaceContent(String dataStr,List<BasicNameValuePair> nameValues){
        // Without text or replacements the input is returned untouched; otherwise pairs apply in
        // list order, literally and for every occurrence, just like the substitution in
        // getRequestParam.
        if(StringUtils.isNotBlank(dataStr) && CollectionUtils.isNotEmpty(nameValues)){
            String replaceDataStr = dataStr;
            for (BasicNameValuePair nameValue : nameValues){
                replaceDataStr = replaceDataStr.replace(nameValue.getName(),nameValue.getValue());
            }
            return replaceDataStr;
        }
        return dataStr;
    }

    /**
     * 构建请求AI数据
     *
     * @param chatGptPrompt 提示语实体
     * @param promptArray 提示语
     * @return AI请求数据
     */
    public static JSONObject buildRequestParam(ChatGptPromptEnum chatGptPrompt, List<JSONObject> promptArray){
        JSONObject prompt = new JSONObject()
                .fluentPut(ChatGptUtils.GPT_TEMPERATURE, chatGptPrompt.getTemperature())
                .fluentPut(ChatGptUtils.GPT_TOP, chatGptPrompt.getTop())
                .fluentPut(ChatGptUtils.GPT_PROMPT,promptArray);
        // A max token count of 0 means none is sent, leaving max_tokens out of the body.
        if(chatGptPrompt.getMaxTokens() != 0){
            prompt.put(ChatGptUtils.GPT_MAX_TOKENS,chatGptPrompt.getMaxTokens());
        }
        JSONObject requestData = new JSONObject();
        requestData.fluentPut("key", 0);
        // Interface fields are copied first, then timeout 100 for asynchronous prompts, then data.
        // A later put wins, so an interface "data" key is always replaced, and an interface
        // "timeout" is replaced only when the prompt is asynchronous.
        JSONObject data = new JSONObject().fluentPutAll(chatGptPrompt.getGptInterface());
        if(chatGptPrompt.isAsynchronous()){
            data.put("timeout",100);
        }
        data.fluentPut("data",prompt);
        requestData.fluentPut("data",data);
        return requestData;
    }

    /**
     * 名值拼接
     *
     * @param dataList List<BasicNameValuePair>数据列表
     * @return "name"："value"
     */
    public static List<String> splicingWithDoubleQuotes(List<BasicNameValuePair> dataList){
        // Each pair becomes "name"："value" with a full-width colon, so name a and value b give
        // "a"："b"; a null name or value is written as the text null. dataList itself must be
        // non-null.
        List<String> splicingWithDoubleQuotes = new ArrayList<>();
        for (BasicNameValuePair data : dataList) {
            splicingWithDoubleQuotes.add(new StringBuilder().append("\"").append(data.getName()).append("\"").append("：")
                    .append("\"").append(data.getValue()).append("\"").toString());
        }
        return splicingWithDoubleQuotes;
    }
}
