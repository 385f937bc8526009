// Stands in for the IM side of the platform, the NetEase Yunxin server API: single-chat messages that a program sends (kept in
// memory with a message id and send time, the body as the JSON object its text holds; a text that is not JSON stays as it
// is), their deletion, and the history of messages between two accounts.
package com.drarenor.athena.stubs.platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/nimserver")
public class ImController {

    private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());
    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();

    /** Sends a message from one account to another: form {from, to, ope, type, body, ext} -> {code: 200, data: {msgid, timetag}}. */
    @PostMapping("/msg/sendMsg.action")
    public Map<String, Object> send(@RequestHeader(value = "AppKey", required = false) String appKey, @RequestParam Map<String, String> form) {
        if (appKey == null || form.get("from") == null || form.get("to") == null || form.get("body") == null) {
            return Map.of("code", 414, "desc", "AppKey, from, to and body are required");
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("msgid", msgIds.incrementAndGet());
        message.put("sendtime", System.currentTimeMillis());
        message.put("from", form.get("from"));
        message.put("to", form.get("to"));
        message.put("type", Integer.valueOf(form.getOrDefault("type", "0")));
        message.put("body", jsonObjectOrText(form.get("body")));
        message.put("ext", form.get("ext"));
        messages.add(message);
        return Map.of("code", 200, "data", Map.of("msgid", message.get("msgid"), "timetag", message.get("sendtime"), "antispam", false));
    }

    /** Deletes (recalls) a message: form {deleteMsgid, timetag, type, from, to}; code 200, or 404 when no such message was sent. */
    @PostMapping("/msg/delMsg.action")
    public Map<String, Object> delete(@RequestParam Map<String, String> form) {
        boolean removed = messages.removeIf(m -> String.valueOf(m.get("msgid")).equals(form.get("deleteMsgid"))
                && String.valueOf(m.get("sendtime")).equals(form.get("timetag")));
        return removed ? Map.of("code", 200) : Map.of("code", 404, "desc", "no message " + form.get("deleteMsgid"));
    }

    /** The messages between two accounts, either way, sent in [begintime, endtime] ms, oldest first: {code: 200, size, msgs}. */
    @PostMapping("/history/querySessionMsg.action")
    public Map<String, Object> history(@RequestParam String from, @RequestParam String to, @RequestParam long begintime, @RequestParam long endtime,
                                       @RequestParam(defaultValue = "100") int limit) {
        List<Map<String, Object>> between = messages.stream()
                .filter(m -> (from.equals(m.get("from")) && to.equals(m.get("to")) || to.equals(m.get("from")) && from.equals(m.get("to")))
                        && (long) m.get("sendtime") >= begintime && (long) m.get("sendtime") <= endtime)
                .limit(limit).collect(Collectors.toList());
        return Map.of("code", 200, "size", between.size(), "msgs", between);
    }

    private Object jsonObjectOrText(String text) {
        try {
            return mapper.readValue(text, Map.class);
        } catch (JsonProcessingException e) {
            return text;
        }
    }
}
