/*
 * Mongo document holding one question text for a fusion assistant, by assistantId, with its owning
 * tenant and user and a creation date.
 */
package com.drarenor.athena.ania.mongo.domain;

import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document("fusion_assistant_question_item")
public class FusionAssistantQuestionItem {

    @Id
    private String id;

    private String assistantId;

    private String question;

    private String tenantId;

    private String userId;

    private Date createTime;
}
