/*
 * Collects, per stream id, every EventData sent on an answer stream in arrival order, and derives
 * from that list what gets stored: whether the stream ended, the still-open flow step, and the
 * split into content, flow steps and follow-ups. Callers append with setAnswer while streaming,
 * read copies with getAnswer, and drop the list with removeAnswer, since the map is static.
 * Classification relies on isType, which compares data.type, and isTerminate, which also checks
 * the event name.
 */
package com.drarenor.athena.ania.knowledge.context;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum.EventDataMessageEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum.SseEventDataTypeEnum;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.util.EventMessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Triple;

/**
 * The events sent on each stream (by stream id), and what the stored answer is built from.
 */
public class SseEventContext {

    /**
     * The concurrent map covers the id lookup; each list is also wrapped as a synchronized list
     * because several threads may append to the same stream's events.
     */
    private static final Map<String, List<EventData>> answers = new ConcurrentHashMap<>();

    private SseEventContext() {
    }

    public static void setAnswer(String id, EventData eventData) {
        if (id == null || eventData == null) {
            return;
        }
        // computeIfAbsent creates the list atomically, so two first events on one id end up in the
        // same list; a null id or event is dropped silently.
        answers.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>())).add(eventData);
    }

    public static List<EventData> getAnswer(String id) {
        List<EventData> answer = answers.get(id);
        // Returns a copy, so callers can iterate without holding the list's lock; null means
        // nothing was recorded for the id, and a stored list is never empty because it is only
        // created when adding.
        return answer == null ? null : new ArrayList<>(answer);
    }

    public static void removeAnswer(String id) {
        answers.remove(id);
    }

    /**
     * Whether the stream already sent its end (chat completed, done or failed, or the verbose
     * generate_answer_finish that closes an agent's answer).
     */
    public static boolean noSupplyTerminate(String id) {
        return noSupplyTerminate(answers.get(id));
    }

    public static boolean noSupplyTerminate(List<EventData> answer) {
        if (answer == null) {
            return false;
        }
        // The synchronized wrapper does not lock stream traversal, so the list is locked
        // explicitly for the whole scan.
        synchronized (answer) {
            return answer.stream().anyMatch(SseEventContext::isTerminate);
        }
    }

    /**
     * A stream without an end was stopped before it finished.
     */
    public static boolean canceled(List<EventData> answer) {
        // A null list is not terminated, so it counts as canceled.
        return !noSupplyTerminate(answer);
    }

    /**
     * The last flow step that was started (function_call) and has no tool_response yet.
     */
    public static EventData lastFunctionCall(String id) {
        // Works on a copy so concurrent appends do not shift the indexes of the backward scan.
        List<EventData> answer = getAnswer(id);
        if (answer == null) {
            return null;
        }
        // Gathers the call_id of every tool_response; events whose data is not an intent-flow
        // message have no call id and add nothing.
        List<String> responded = answer.stream().filter(e -> isType(e, SseEventDataTypeEnum.TOOL_RESPONSE))
                .map(SseEventContext::callId).filter(Objects::nonNull).collect(Collectors.toList());
        // The scan runs from the end so the newest open call wins. Example: call A, response A,
        // call B returns B; after response B it returns null. A call whose call id is null is
        // always treated as open, because nulls were filtered out of the responded list.
        for (int i = answer.size() - 1; i >= 0; i--) {
            EventData event = answer.get(i);
            if (isType(event, SseEventDataTypeEnum.FUNCTION_CALL) && !responded.contains(callId(event))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Splits the events into answer content, flow steps (head infos) and follow-ups.
     */
    public static Triple<List<EventData>, List<EventData>, List<EventData>> groupEventData(List<EventData> answer) {
        List<EventData> content = new ArrayList<>();
        List<EventData> head = new ArrayList<>();
        List<EventData> follow = new ArrayList<>();
        // The list must not be null. Each event goes to at most one list, in its original order;
        // verbose and other types, and events with null data, are dropped.
        for (EventData event : answer) {
            if (isType(event, SseEventDataTypeEnum.ANSWER)) {
                content.add(event);
            } else if (isType(event, SseEventDataTypeEnum.FUNCTION_CALL) || isType(event, SseEventDataTypeEnum.TOOL_RESPONSE)
                    || isType(event, SseEventDataTypeEnum.FUNCTION_ANSWER)) {
                head.add(event);
            } else if (isType(event, SseEventDataTypeEnum.FOLLOW_UP)) {
                follow.add(event);
            }
        }
        return Triple.of(content, head, follow);
    }

    public static List<Map> buildContent(List<EventData> contentData) {
        // Null data is filtered out first, then any message lacking type or message_type, so
        // EventMessageUtils.buildContent only sees complete messages.
        return EventMessageUtils.buildContent(contentData.stream().map(EventData::getData).filter(Objects::nonNull)
                .filter(m -> m.getType() != null && m.getMessage_type() != null).collect(Collectors.toList()));
    }

    /**
     * The answer's delta events of that message type.
     */
    public static List<EventData> getMessageByType(List<EventData> answer, EventDataMessageEnum messageType) {
        // isType runs first and checks that data is not null, so message_type is read safely;
        // messageType itself must not be null.
        return answer.stream().filter(e -> isType(e, SseEventDataTypeEnum.ANSWER)
                && messageType.getMessageType().equals(e.getData().getMessage_type())).collect(Collectors.toList());
    }

    public static List<EventData.EventMessage> getCardList(SseEventParams sseEventParam, List<EventData> answer) {
        // Returns the data of card-type answer events, in stream order.
        return getMessageByType(answer, EventDataMessageEnum.CARD).stream().map(EventData::getData).collect(Collectors.toList());
    }

    public static List<EventData.EventMessage> functionList(List<EventData> answer) {
        // Matches the same three types that groupEventData puts into head infos, returned as their
        // data in stream order.
        return answer.stream().filter(e -> isType(e, SseEventDataTypeEnum.FUNCTION_CALL) || isType(e, SseEventDataTypeEnum.TOOL_RESPONSE)
                || isType(e, SseEventDataTypeEnum.FUNCTION_ANSWER)).map(EventData::getData).collect(Collectors.toList());
    }

    /**
     * Adds the "conversation ended" text to a stopped answer.
     */
    public static void buildTerminateContent(ConversationMessage message, SseEventParams sseEventParam) {
        // The simplified-Chinese text is used when LocalsEnum.isCn accepts the language, the
        // traditional-Chinese form otherwise.
        String text = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "您已终止对话" : "您已終止對話";
        Map<String, Object> terminate = new HashMap<>(2);
        terminate.put("type", EventDataMessageEnum.TEXT.getMessageType());
        // The TEXT message type value serves both as the type and as the key under which the text
        // is stored.
        terminate.put(EventDataMessageEnum.TEXT.getMessageType(), text);
        // The content is copied before the append, so a list held elsewhere or an unmodifiable one
        // is left as it was; a null content starts a new list.
        List<Map> content = message.getContent() == null ? new ArrayList<>() : new ArrayList<>(message.getContent());
        content.add(terminate);
        message.setContent(content);
    }

    private static boolean isTerminate(EventData event) {
        // && binds tighter than ||, so the verbose and generate_answer_finish checks apply only to
        // message_completed; the other three event names end the stream whatever their data.
        // isType checks that data is not null before getMessage is read.
        return SseEventlEnum.CHAT_COMPLETED.getEvent().equals(event.getEvent())
                || SseEventlEnum.CHAT_DONE.getEvent().equals(event.getEvent())
                || SseEventlEnum.CHAT_FAILED.getEvent().equals(event.getEvent())
                || SseEventlEnum.MESSAGE_COMPLETED.getEvent().equals(event.getEvent()) && isType(event, SseEventDataTypeEnum.VERBOSE)
                && Objects.toString(event.getData().getMessage(), "").contains("generate_answer_finish");
    }

    private static boolean isType(EventData event, SseEventDataTypeEnum type) {
        return event != null && event.getData() != null && type.getType().equals(event.getData().getType());
    }

    private static String callId(EventData event) {
        // Only intent-flow messages carry extra_info; any other data, including null, gives no
        // call id.
        if (event.getData() instanceof IntentFlowEventData.IntentEventMessage) {
            JSONObject extraInfo = ((IntentFlowEventData.IntentEventMessage) event.getData()).getExtra_info();
            return extraInfo == null ? null : extraInfo.getString("call_id");
        }
        return null;
    }
}
