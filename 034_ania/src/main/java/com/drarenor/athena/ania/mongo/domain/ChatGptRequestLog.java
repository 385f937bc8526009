/*
 * Mongo document recording one ChatGPT call: the request sent, the response body, the elapsed
 * time, an optional prompt name and description, and trace ids taken from MdcUtil when the record
 * is built. The static save overloads build such a record from a ResponseEntity; the
 * three-argument form passes no prompt.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.util.MdcUtil;

import java.util.Date;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.http.ResponseEntity;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Document("chatGptRequestLog")
public class ChatGptRequestLog {

    @Id
    private String id;

    private String masterTraceId;
    private String traceId;

    private String promptName;

    private String desc;

    private Object requestParam;

    private Long totalTimeMillis;

    private JSONObject result;

    private Object handleResult;

    private Date createTime;

    /**
     * Objects from the no-argument constructor, including those built by save, start with "ania"
     * here.
     */
    private String source = "ania";

    public static ChatGptRequestLog save(JSONObject requestParam, ResponseEntity<JSONObject> result, Long totalTimeMillis) {
        return save(requestParam, result, totalTimeMillis, null);
    }

    public static ChatGptRequestLog save(JSONObject requestParam, ResponseEntity<JSONObject> result, Long totalTimeMillis, ChatGptPromptEnum chatGptPrompt) {
        // A null response, a null body or an empty JSON body yields null rather than a record, so
        // callers must check the return value.
        if (null == result || null == result.getBody() || result.getBody().isEmpty()) {
            return null;
        }
        // Only builds the object; nothing here writes it to the collection.
        ChatGptRequestLog chatGptRequestLog = new ChatGptRequestLog();
        chatGptRequestLog.setRequestParam(requestParam);
        chatGptRequestLog.setResult(result.getBody());
        if (Objects.nonNull(chatGptPrompt)) {
            chatGptRequestLog.setPromptName(chatGptPrompt.name());
            chatGptRequestLog.setDesc(chatGptPrompt.getDesc());
        }
        chatGptRequestLog.setTraceId(MdcUtil.getTraceId());
        chatGptRequestLog.setMasterTraceId(MdcUtil.getMasterTraceId());
        chatGptRequestLog.setCreateTime(new Date());
        chatGptRequestLog.setTotalTimeMillis(totalTimeMillis);
        return chatGptRequestLog;

    }
}
