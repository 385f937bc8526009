/*
 * Turns the streamed events of a chat or knowledge answer into the shapes stored on a
 * ConversationMessage: text and card content, a header list of tool calls with their status and
 * joined answer text, file references and follow-ups. One group of methods works on flat
 * EventData.EventMessage lists and joins the call, answer and response messages through the
 * call_id in extra_info. The other works on EventData wrappers whose payload content is JSON,
 * after SseEventContext has split them into content, head and follow-up groups. buildMessage
 * stamps request ids onto each outgoing event and then fills its stream payload from the message
 * type.
 */
package com.drarenor.athena.ania.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum.EventDataMessageEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum.SseEventDataTypeEnum;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData.IntentEventMessage;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.EventData.EventMessage;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.knowledge.server.dto.sse.EventMessageData;
import com.drarenor.athena.ania.knowledge.server.dto.sse.StreamEventData;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件消息工具类
 */
public class EventMessageUtils {

    /**
     * Both loggers are bound to this class; generateHeadInfo writes through log and the other
     * methods write through LOGGER.
     */
    private static final Logger log = LoggerFactory.getLogger(EventMessageUtils.class);

    private static final Logger LOGGER = LoggerFactory.getLogger(EventMessageUtils.class);

    /**
     * 禁止实例化
     */
    private EventMessageUtils() {
    }

    /**
     * 组装答复的content结构内容
     *
     * @param eventMessageList 答复内容列表
     * @return String
     */
    public static String buildAnswerContent(List<EventData.EventMessage> eventMessageList) {
        // Any exception is logged and turned into an empty string. That includes a null type or
        // message_type hitting equals, or a card that is not valid JSON. Example: answer/text
        // "Hel", answer/text "lo" and one answer/card object give {"text":"Hello","card":[{...}]}.
        try {
            Map<String, Object> content = new HashMap<>(2);
            if (CollectionUtils.isNotEmpty(eventMessageList)) {
                //拼接类型为text的信息
                String text = eventMessageList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.ANSWER.getType()) && e.getMessage_type().equals(EventDataMessageEnum.TEXT.getMessageType())).map(EventData.EventMessage::getMessage).collect(Collectors.joining());
                // Whitespace-only text is left out, so the map may end up holding only cards.
                if (StrUtil.isNotBlank(text)) {
                    content.put("text", text);
                }
                //card信息
                List<JSONObject> card = eventMessageList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.ANSWER.getType()) && e.getMessage_type().equals(EventDataMessageEnum.CARD.getMessageType())).map(e -> JSON.parseObject(e.getMessage())).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(card)) {
                    content.put("card", card);
                }
            }
            // With no text and no cards the map is empty, and the method returns "" rather than an
            // encoded empty object.
            if (MapUtils.isNotEmpty(content)) {
                return BaseUseUtils.toJsonString(content);
            }
        } catch (Exception e) {
            LOGGER.error("EventMessageUtils.buildAnswerContent is error eventMessageList:{}", BaseUseUtils.toJsonString(eventMessageList), e);
        }
        return "";
    }


    /**
     * 组装function结构内容
     *
     * @param functionList 功能列表
     * @return Map<String, Object>
     */
    public static Map<String, Object> buildFunctionInfo(List<EventData.EventMessage> functionList) {
        try {
            if (CollUtil.isNotEmpty(functionList)) {
                // Calls keep their list order, and that order decides the order of the tool
                // entries below.
                List<EventData.EventMessage> functionCalls = functionList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.FUNCTION_CALL.getType())).collect(Collectors.toList());
                // Answers are grouped by call_id, so one call can collect several answer chunks.
                // Each FUNCTION_ANSWER message must be an IntentEventMessage, and a null call_id
                // makes groupingBy throw. Either failure is caught, and the method returns null.
                Map<String, List<EventData.EventMessage>> functionAnswers = functionList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.FUNCTION_ANSWER.getType())).collect(Collectors.groupingBy(e -> {
                    IntentEventMessage functionMessage = (IntentFlowEventData.IntentEventMessage) e;
                    return functionMessage.getExtra_info().getString("call_id");
                }));
                // Only one tool response is kept per call_id. The merge function keeps the later
                // one, so the last response in the list wins.
                Map<String, EventData.EventMessage> response = functionList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.TOOL_RESPONSE.getType())).collect(Collectors.toMap(e -> {
                    IntentEventMessage functionMessage = (IntentFlowEventData.IntentEventMessage) e;
                    return functionMessage.getExtra_info().getString("call_id");
                }, Function.identity(), (x, y) -> y));
                if (CollectionUtils.isNotEmpty(functionCalls)) {
                    List<JSONObject> functionData = functionCalls.stream().map(x -> {
                        IntentEventMessage functionMessage = (IntentFlowEventData.IntentEventMessage) x;
                        String callId = functionMessage.getExtra_info().getString("call_id");
                        // The call's own JSON message becomes the tool entry, and text and status
                        // are then added to it as extra keys.
                        JSONObject functionContent = JSONObject.parseObject(functionMessage.getMessage());
                        List<EventData.EventMessage> functionAnswer = functionAnswers.get(callId);
                        if (CollectionUtils.isNotEmpty(functionAnswer)) {
                            // Answer chunks are filtered on the literal "text" message type and
                            // joined in order. An answer group with no text chunks still writes an
                            // empty "text".
                            String text = functionAnswer.stream().filter(y -> "text".equals(y.getMessage_type())).map(EventData.EventMessage::getMessage).collect(Collectors.joining());
                            functionContent.put("text", text);
                        }
                        // "fail" is the status when no tool response shares this call_id. When a
                        // response exists, its status is copied even if it is null.
                        String status = "fail";
                        EventData.EventMessage toolResponse = response.get(callId);
                        if (Objects.nonNull(toolResponse)) {
                            IntentEventMessage callResponse = (IntentFlowEventData.IntentEventMessage) toolResponse;
                            status = callResponse.getStatus();
                        }
                        functionContent.put("status", status);
                        return functionContent;
                    }).collect(Collectors.toList());
                    // The result nests as {"type":"function","info":{"tool":[...]}}, with one tool
                    // entry per call.
                    Map<String, Object> function = new HashMap<>(1);
                    function.put("tool", functionData);
                    Map<String, Object> head = new HashMap<>(2);
                    head.put("type", "function");
                    head.put("info", function);
                    return head;
                }
            }
        } catch (Exception e) {
            LOGGER.error("EventMessageUtils.buildFunctionInfo is error eventMessageList:{}", BaseUseUtils.toJsonString(functionList), e);
        }

        // Null is returned for an empty list, a list with no calls, or any exception.
        // buildHeadInfoContent reads null as empty through MapUtils.
        return null;
    }

    /**
     * 组装 headInfo 结构内容
     *
     * @param functionList 功能信息列表
     * @return String
     */
    public static String buildHeadInfoContent(List<EventData.EventMessage> functionList) {

        // The list is always serialised, even when empty. By contrast, buildAnswerContent returns
        // "" when it has nothing.
        List<Map<String, Object>> headInfo = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(functionList)) {
            Map<String, Object> functionInfo = buildFunctionInfo(functionList);
            if (MapUtils.isNotEmpty(functionInfo)) {
                headInfo.add(functionInfo);
            }
        }
        return BaseUseUtils.toJsonString(headInfo);
    }

    /**
     * 组装content结构内容
     *
     * @param eventMessageList 要组装的消息列表
     * @return List<Map>
     */
    public static List<Map> buildContent(List<EventData.EventMessage> eventMessageList) {
        // Text comes first in the result and cards follow. Example: card A, text "hi", card B give
        // [text "hi", card A, card B], whatever order they arrived in.
        List<Map> contentList = new ArrayList<>();
        try {
            if (CollectionUtils.isNotEmpty(eventMessageList)) {
                // All ANSWER/TEXT chunks are merged into a single entry. That entry is keyed by
                // the TEXT message type itself and carries the same value under "type".
                String text = eventMessageList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.ANSWER.getType()) && e.getMessage_type().equals(EventDataMessageEnum.TEXT.getMessageType())).map(EventData.EventMessage::getMessage).collect(Collectors.joining());
                if (StrUtil.isNotBlank(text)) {
                    Map<String, Object> textContent = new HashMap<>(2);
                    textContent.put("type", EventDataMessageEnum.TEXT.getMessageType());
                    textContent.put(EventDataMessageEnum.TEXT.getMessageType(), text);
                    contentList.add(textContent);
                }
                //card信息
                List<JSONObject> card = eventMessageList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.ANSWER.getType()) && e.getMessage_type().equals(EventDataMessageEnum.CARD.getMessageType())).map(e -> JSON.parseObject(e.getMessage())).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(card)) {
                    card.forEach(item -> {
                        Map<String, Object> cardContent = new HashMap<>(2);
                        cardContent.put("type", EventDataMessageEnum.CARD.getMessageType());
                        cardContent.put("content", item);
                        contentList.add(cardContent);
                    });
                }
            }
        } catch (Exception e) {
            // After an exception the list already built is returned, so callers can get text
            // without cards.
            LOGGER.error("EventMessageUtils.buildAnswerContent is error eventMessageList:{}", BaseUseUtils.toJsonString(eventMessageList), e);
        }
        return contentList;
    }

    /**
     * 组装 headInfo 结构内容
     *
     * @param functionList 功能信息列表
     * @return List<Map>
     */
    public static List<Map> buildHeadInfo(List<EventData.EventMessage> functionList) {
        try {
            // A null or empty input gives an immutable empty list, so callers must not add to the
            // result.
            if (CollectionUtils.isEmpty(functionList)) {
                return Collections.emptyList();
            }
            // The grouping and lookup rules match buildFunctionInfo. Answers are grouped per
            // call_id, the last tool response wins, and every function message must be an
            // IntentEventMessage.
            List<EventData.EventMessage> functionCalls = functionList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.FUNCTION_CALL.getType())).collect(Collectors.toList());
            Map<String, List<EventData.EventMessage>> functionAnswers = functionList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.FUNCTION_ANSWER.getType())).collect(Collectors.groupingBy(e -> {
                IntentEventMessage functionMessage = (IntentFlowEventData.IntentEventMessage) e;
                return functionMessage.getExtra_info().getString("call_id");
            }));
            Map<String, EventData.EventMessage> response = functionList.stream().filter(e -> e.getType().equals(SseEventDataTypeEnum.TOOL_RESPONSE.getType())).collect(Collectors.toMap(e -> {
                IntentEventMessage functionMessage = (IntentFlowEventData.IntentEventMessage) e;
                return functionMessage.getExtra_info().getString("call_id");
            }, Function.identity(), (x, y) -> y));
            if (CollectionUtils.isNotEmpty(functionCalls)) {
                return functionCalls.stream().map(x -> {
                    IntentEventMessage functionMessage = (IntentFlowEventData.IntentEventMessage) x;
                    String callId = functionMessage.getExtra_info().getString("call_id");
                    // Unlike buildFunctionInfo, each entry is a new flat map holding only title,
                    // status and text. The call's other JSON fields are not copied.
                    Map<String, Object> functionInfo = new HashMap<>();
                    JSONObject functionContent = JSONObject.parseObject(functionMessage.getMessage());
                    List<EventData.EventMessage> functionAnswer = functionAnswers.get(callId);
                    if (CollectionUtils.isNotEmpty(functionAnswer)) {
                        String text = functionAnswer.stream().filter(y -> "text".equals(y.getMessage_type())).map(EventData.EventMessage::getMessage).collect(Collectors.joining());
                        functionInfo.put("text", text);
                    }
                    // The title is the "name" field of the call message and is null when that
                    // field is absent.
                    String name = functionContent.getString("name");
                    functionInfo.put("title", name);
                    // A call with no matching tool response is reported as "fail".
                    String status = "fail";
                    EventData.EventMessage toolResponse = response.get(callId);
                    if (Objects.nonNull(toolResponse)) {
                        IntentEventMessage callResponse = (IntentFlowEventData.IntentEventMessage) toolResponse;
                        status = callResponse.getStatus();
                    }
                    functionInfo.put("status", status);
                    return functionInfo;
                }).collect(Collectors.toList());
            }
        } catch (Exception e) {
            LOGGER.error("EventMessageUtils.buildFunctionInfo is error eventMessageList:{}", BaseUseUtils.toJsonString(functionList), e);
        }
        // Reached when the list has no calls, or after any exception. A single bad message
        // therefore empties the whole header list.
        return Collections.emptyList();
    }

    /**
     * 附件召回数据转附件跟进结构
     */
    public static List<Map> buildFileReferences(JSONArray referencedAttachments) {
        // The new keys are written onto the objects returned by getJSONObject, and every original
        // key is kept next to them.
        try {
            if (CollectionUtils.isNotEmpty(referencedAttachments)) {
                List<Map> fileFollowUp = new ArrayList<>();
                // Example: {"no":"f1","name":"a.pdf","type":"pdf"} gains fileId "f1", fileName
                // "a.pdf" and fileType "pdf", and its type becomes "file".
                for (int i=0; i<referencedAttachments.size(); i++){
                    JSONObject attachment = referencedAttachments.getJSONObject(i);
                    attachment.put("fileId", attachment.getString("no"));
                    attachment.put("fileName", attachment.getString("name"));
                    // The original "type" is copied to fileType before the next line overwrites it with
                    // "file"; swapping these lines would lose the file type.
                    attachment.put("fileType", attachment.getString("type"));
                    attachment.put("type", "file");
                    fileFollowUp.add(attachment);
                }
                return fileFollowUp;
            }
        } catch (Exception e) {
            // An exception on any element drops every attachment, because the method then falls
            // through to the empty list.
            LOGGER.error("EventMessageUtils.buildFollowUp is error referencedAttachments:{}", BaseUseUtils.toJsonString(referencedAttachments), e);
        }
        // Null or empty input also yields an immutable empty list.
        return Collections.emptyList();
    }

    /**
     * 组装流式搜索方法
     */
    public static void buildStreamContent(ConversationMessage answerMessage, AsaKnowledgeMessage asaKnowledgeMessage) {
        try {
            // If either argument is null, answerMessage is left untouched.
            if (Objects.nonNull(answerMessage) && Objects.nonNull(asaKnowledgeMessage)) {
                List<EventData.EventMessage> answerMessages = new ArrayList<>();
                //组装答复信息
                if (StrUtil.isNotBlank(asaKnowledgeMessage.getMsg())) {
                    // The plain msg is wrapped as an ANSWER/TEXT event so that buildContent picks
                    // it up. Cards are appended after it, and only cards typed ANSWER with the
                    // CARD message type survive buildContent's filter.
                    answerMessages.add(new EventData.EventMessage(SseEventDataTypeEnum.ANSWER.getType(), EventDataMessageEnum.TEXT.getMessageType(), asaKnowledgeMessage.getMsg()));
                }
                if (CollUtil.isNotEmpty(asaKnowledgeMessage.getCardList())) {
                    answerMessages.addAll(asaKnowledgeMessage.getCardList());
                }

                // Header infos and content are set only when they are non-empty, so values already
                // on answerMessage are kept otherwise.
                List<Map> headInfo = EventMessageUtils.buildHeadInfo(asaKnowledgeMessage.getFunctionList());
                if (CollectionUtils.isNotEmpty(headInfo)) {
                    answerMessage.setHeaderInfos(headInfo);
                }

                List<Map> content = EventMessageUtils.buildContent(answerMessages);
                if (CollectionUtils.isNotEmpty(content)) {
                    answerMessage.setContent(content);
                }

                //组装跟进
                List<Map> fileFollowUp = EventMessageUtils.buildFileReferences(asaKnowledgeMessage.getReferencedAttachments());
                if (CollectionUtils.isNotEmpty(fileFollowUp)) {
                    // An existing ext map is reused and changed in place. searchReferences is put
                    // before the map is serialised, so msgExt and ext hold the same data.
                    Map ext = answerMessage.getExt();
                    if(Objects.isNull(ext)){
                        ext = new HashMap(1);
                    }
                    ext.put("searchReferences",fileFollowUp);
                    answerMessage.setExt(ext);
                    answerMessage.setMsgExt(JSONUtil.toJsonStr(ext));
                }

            }
        } catch (Exception e) {
            // The builder methods catch their own errors. Fields set before a failure here stay on
            // answerMessage.
            LOGGER.error("EventMessageUtils.buildStreamContent is error referencedAttachments:{}", BaseUseUtils.toJsonString(asaKnowledgeMessage), e);
        }
    }

    /**
     * 组装流式问答方法
     */
    public static void buildStreamContent(ConversationMessage answerMessage, List<EventData> answers) {
        if (Objects.nonNull(answerMessage) && CollectionUtils.isNotEmpty(answers)) {
            // The triple is read as left for content, middle for header events and right for
            // follow-up events.
            Triple<List<EventData>, List<EventData>, List<EventData>> groupEventData = SseEventContext.groupEventData(answers);
            List<EventData> contentData = groupEventData.getLeft();
            List<EventData> headData = groupEventData.getMiddle();
            List<EventData> followData = groupEventData.getRight();

            // generateHeadInfo can return null for an empty group, and isNotEmpty below treats
            // that null as empty.
            List<Map> headInfo = EventMessageUtils.generateHeadInfo(headData);
            List<Map> content = SseEventContext.buildContent(contentData);

            if (CollectionUtils.isNotEmpty(headInfo)) {
                answerMessage.setHeaderInfos(headInfo);
            }
            if (CollectionUtils.isNotEmpty(content)) {
                answerMessage.setContent(content);
            } else {
                // When no content was built and answerMessage has no header infos, set now or
                // earlier, a single "Abnormal Termination" text entry is stored as the content.
                if (CollectionUtils.isEmpty(answerMessage.getHeaderInfos())) {
                    Map text = new HashMap();
                    text.put("type", EventDataMessageEnum.TEXT.getMessageType());
                    text.put(EventDataMessageEnum.TEXT.getMessageType(), "Abnormal Termination");
                    answerMessage.setContent(Lists.newArrayList(text));
                }
            }

            //组装跟进
            List<Map> followUp = EventMessageUtils.generateFollowUp(followData);
            if (CollectionUtils.isNotEmpty(followUp)) {
                answerMessage.setFollowUp(followUp);
            }
        }
    }

    /**
     * 组装标题
     */
    public static List<Map> generateHeadInfo(List<EventData> functionList) {
        // Empty input returns null, but input with no titled calls returns an empty list. Callers
        // must handle both.
        if (CollectionUtils.isEmpty(functionList)) {
            return null;
        }
        //function-answer
        List<JSONObject> functionAnswer = new LinkedList<>();
        //function-call
        Map<String, Map> headInfo = new LinkedHashMap<>();
        //循环遍历
        for (EventData event : functionList) {
            // getData() is read outside the try blocks, so an event without data throws out of the
            // method.
            if (SseEventDataTypeEnum.FUNCTION_CALL.getType().equals(event.getData().getType())) {
                try {
                    //function_call
                    JSONObject message = JSON.parseObject(event.getData().getEventData().getMessage().getContent());
                    // Calls without a non-blank title get no entry. Later responses and answers
                    // with that call_id then find nothing and are dropped.
                    String title = MapUtils.getString(message, "title", "");
                    if (StringUtils.isNotBlank(title)) {
                        String callId = MapUtils.getString(message.getJSONObject("extra_info"), "call_id");
                        Map info = new HashMap<>();
                        info.put("type", "function");
                        info.put("title", title);
                        info.put("status", "fail");
                        // The LinkedHashMap keeps first-seen call order. A repeated call_id
                        // replaces the entry in its original position, and the new entry's status
                        // resets to "fail".
                        headInfo.put(callId, info);
                    }
                } catch (Exception e) {
                    log.error("generateHeadInfo function_call is error message:{}", BaseUseUtils.toJsonString(event.getData()), e);
                }
            } else if (SseEventDataTypeEnum.TOOL_RESPONSE.getType().equals(event.getData().getType())) {
                try {
                    //tool_response
                    JSONObject message = JSON.parseObject(event.getData().getEventData().getMessage().getContent());
                    String status = message.getString("status");
                    if (StringUtils.isNotBlank(status)) {
                        //处理response
                        String callId = MapUtils.getString(message.getJSONObject("extra_info"), "call_id");
                        // A response updates a call only if that call was seen earlier in the
                        // list. A response that arrives before its call is lost.
                        Map map = headInfo.get(callId);
                        if (Objects.nonNull(map)) {
                            map.put("status", status);
                        }
                    }
                } catch (Exception e) {
                    log.error("generateHeadInfo tool_response is error message:{}", BaseUseUtils.toJsonString(event.getData()), e);
                }
            } else if (SseEventDataTypeEnum.FUNCTION_ANSWER.getType().equals(event.getData().getType())) {
                try {
                    //function_answer
                    functionAnswer.add(JSON.parseObject(event.getData().getEventData().getMessage().getContent()));
                } catch (Exception e) {
                    log.error("generateHeadInfo function_answer is error message:{}", BaseUseUtils.toJsonString(event.getData()), e);
                }
            }
        }
        //headInfo有值
        if (MapUtils.isNotEmpty(headInfo)) {
            // Answers are applied only after every event has been read, so their position relative
            // to the call does not matter. Example: call c1 "Search", answer c1 "foo", answer c1
            // "bar", response c1 "success" give
            // {"type":"function","title":"Search","status":"success","text":"foobar"}.
            if (CollectionUtils.isNotEmpty(functionAnswer)) {
                functionAnswer.stream().forEach(item -> {
                    String callId = MapUtils.getString(item.getJSONObject("extra_info"), "call_id");
                    String text = MapUtils.getString(item, "content");
                    // Empty content is still appended because only null is rejected. Answers with
                    // a blank call_id are skipped.
                    if (Objects.nonNull(text) && StringUtils.isNotBlank(callId)) {
                        Map map = headInfo.get(callId);
                        if (Objects.nonNull(map)) {
                            String old = MapUtils.getString(map, "text", "");
                            map.put("text", old + text);
                        }
                    }
                });
            }
            // The values are copied into a new list in call order.
            return new ArrayList<>(headInfo.values());
        }
        return Collections.emptyList();
    }

    /**
     * 组装跟进
     */
    public static List<Map> generateFollowUp(List<EventData> followData) {
        List<Map> followUps = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(followData)) {
            followData.forEach(item -> {
                try {
                    // Each follow-up event carries a JSON array in its message. Every element is
                    // copied into its own HashMap and appended. Example: [{"q":"a"},{"q":"b"}]
                    // adds two maps.
                    JSONArray objects = JSON.parseArray(item.getData().getMessage());
                    if (CollectionUtils.isNotEmpty(objects)) {
                        for (int i = 0; i < objects.size(); i++) {
                            followUps.add(new HashMap(objects.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is wrapped and rethrown. This ends the loop, and no partial
                    // list is returned.
                    throw new RuntimeException(e);
                }
            });
        }
        return followUps;
    }

    /**
     * 处理与Mongo存储的关系数据
     *
     * @param sseEventParam 请求参数
     * @param eventData     事件数据
     */
    public static void buildMessage(SseEventParams sseEventParam, EventData eventData) {
        // sseEventParam and its question message are read without null checks on both branches.
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        // A CHAT_CREATED event gets a new data payload built from the question message's ids. Any
        // data it already had is replaced.
        if (SseEventlEnum.CHAT_CREATED.getEvent().equals(eventData.getEvent())) {
            EventData.EventMessage eventMessage = EventData.EventMessage.builder()
                    .messageId(questionMessage.getMessageId())
                    .messageIndex(questionMessage.getIndex())
                    .localMessageId(questionMessage.getLocalMessageId())
                    .conversationId(questionMessage.getConversationId())
                    .build();
            //构造 StreamEventData
            StreamEventData event = StreamEventData.builder()
                    .messageId(questionMessage.getMessageId())
                    .messageIndex(questionMessage.getIndex())
                    .localMessageId(questionMessage.getLocalMessageId())
                    .conversationId(questionMessage.getConversationId())
                    .build();
            // The message and its nested stream payload carry the same four ids.
            eventMessage.setEventData(event);
            eventData.setData(eventMessage);
        } else {
            if (Objects.nonNull(eventData.getData())) {
                // Other events take the answer message id and index from the params, but the local
                // message id and conversation id from the question.
                eventData.getData().setMessageId(sseEventParam.getAnswerMessageId());
                eventData.getData().setMessageIndex(sseEventParam.getAnswerMessageIndex());
                eventData.getData().setLocalMessageId(questionMessage.getLocalMessageId());
                eventData.getData().setConversationId(questionMessage.getConversationId());
                // A payload that is already set is not rebuilt. buildStreamEventData copies the
                // ids just set, so these setters must run before it.
                if (Objects.isNull(eventData.getData().getEventData())) {
                    buildStreamEventData(eventData.getData());
                }
            }
        }
    }

    /**
     * 构建流式应答内容
     */
    private static void buildStreamEventData(EventMessage message) {
        //构造 StreamEventData
        StreamEventData event = StreamEventData.builder()
                .messageId(message.getMessageId())
                .messageIndex(message.getMessageIndex())
                .localMessageId(message.getLocalMessageId())
                .conversationId(message.getConversationId())
                .build();
        // An unknown type gives a null enum and falls through to the last setEventData, which attaches a
        // payload with ids but no message.
        SseEventDataTypeEnum eventDataType = SseEventDataTypeEnum.getEventDataType(message.getType());
        if (Objects.nonNull(eventDataType)) {
            switch (eventDataType) {
                case FUNCTION_CALL:
                    // Intent messages are wrapped. Example: message {"name":"search"} with
                    // extra_info {"call_id":"c1"} gives
                    // {"extra_info":{"call_id":"c1"},"title":"search","content":"{\"name\":\"search\"}"}.
                    if (message instanceof IntentFlowEventData.IntentEventMessage) {
                        IntentEventMessage intentEventMessage = (IntentFlowEventData.IntentEventMessage) message;
                        JSONObject extraInfo = intentEventMessage.getExtra_info();
                        JSONObject content = new JSONObject();
                        content.fluentPut("extra_info", extraInfo);
                        String name = "";
                        if (Objects.nonNull(message.getMessage())) {
                            JSONObject jsonObject = JSON.parseObject(message.getMessage());
                            // The title is "...." when the parsed message has no name, and "" when
                            // the message is null. A message that is not JSON throws out through
                            // buildMessage.
                            name = MapUtils.getString(jsonObject, "name", "....");
                        }
                        content.fluentPut("title", name);
                        content.fluentPut("content", message.getMessage());
                        event.setMessage(new EventMessageData(EventDataMessageEnum.TEXT, content.toJSONString(), null, null));
                        message.setEventData(event);
                        // FUNCTION_CALL, ANSWER and the default case set the payload and return,
                        // while TOOL_RESPONSE and FUNCTION_ANSWER break and rely on the last setEventData to
                        // set it.
                        return;
                    }
                    // A call that is not an intent message passes its raw message through as text.
                    event.setMessage(new EventMessageData(EventDataMessageEnum.TEXT, message.getMessage(), null, null));
                    message.setEventData(event);
                    return;
                case TOOL_RESPONSE:
                    if (message instanceof IntentFlowEventData.IntentEventMessage) {
                        IntentEventMessage intentEventMessage = (IntentFlowEventData.IntentEventMessage) message;
                        JSONObject extraInfo = intentEventMessage.getExtra_info();
                        // The payload holds only extra_info and status, and the raw message is not
                        // included.
                        String status = intentEventMessage.getStatus();
                        JSONObject content = new JSONObject();
                        content.fluentPut("extra_info", extraInfo);
                        content.fluentPut("status", status);
                        event.setMessage(new EventMessageData(EventDataMessageEnum.TEXT, content.toJSONString(), null, null));
                        break;
                    }
                    event.setMessage(new EventMessageData(EventDataMessageEnum.TEXT, message.getMessage(), null, null));
                    break;
                case FUNCTION_ANSWER:
                    if (message instanceof IntentFlowEventData.IntentEventMessage) {
                        IntentEventMessage intentEventMessage = (IntentFlowEventData.IntentEventMessage) message;
                        JSONObject extraInfo = intentEventMessage.getExtra_info();
                        JSONObject content = new JSONObject();
                        content.fluentPut("extra_info", extraInfo);
                        content.fluentPut("content", message.getMessage());
                        // The third argument carries the raw message next to the wrapped JSON. It
                        // is set only here and for ANSWER text.
                        event.setMessage(new EventMessageData(EventDataMessageEnum.TEXT, content.toJSONString(), message.getMessage(), null));
                    } else {
                        event.setMessage(new EventMessageData(EventDataMessageEnum.TEXT, message.getMessage(), null, null));
                    }
                    break;
                case ANSWER:
                    String messageType = message.getMessage_type();
                    String content = message.getMessage();
                    String text = null;
                    // Only TEXT answers are wrapped. Example: "hi" gives content {"text":"hi"} and
                    // text "hi". Other message types keep their raw content, their own message
                    // type and a null text.
                    if (EventDataMessageEnum.TEXT.getMessageType().equals(messageType)) {
                        text = message.getMessage();
                        content = new JSONObject().fluentPut("text", content).toJSONString();
                    }
                    event.setMessage(new EventMessageData(messageType, content, text, null));
                    message.setEventData(event);
                    return;
                default:
                    // Event types without a case get a payload that holds only the copied ids.
                    message.setEventData(event);
                    return;
            }
        }
        message.setEventData(event);
    }

}
