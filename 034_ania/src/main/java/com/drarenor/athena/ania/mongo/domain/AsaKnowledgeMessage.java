/*
 * Mongo record of one knowledge-assistant exchange: the question and answer text, the assistant
 * and scene, the accounts, the answer's cards and flow steps as event messages, the attachments it
 * referenced, and whether it finished or was canceled.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document("asa_knowledge_message")
public class AsaKnowledgeMessage {

    @Id
    private String id;

    private String msgId;

    private String traceId;

    private String assistantCode;

    private String assistantSceneCode;

    private Integer sceneType;

    private String question;

    private String msg;

    private String content;

    private String headInfo;

    private String combinationMsg;

    private String from;

    private String to;

    private String tenantId;

    private String userId;

    private JSONObject ext;

    private List<EventData.EventMessage> cardList;

    private List<EventData.EventMessage> functionList;

    private JSONArray referencedAttachments;

    /**
     * Both flags are boxed, so a record may hold neither value.
     */
    private Boolean canceled;

    private Boolean finish;

    private String createTime;
}
