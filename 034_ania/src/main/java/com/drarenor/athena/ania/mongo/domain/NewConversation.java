/*
 * Mongo document in the ania_new_conversation collection holding an assistant code, from and to
 * values, a tenant id and a creation date, with Lombok-generated accessors.
 */
package com.drarenor.athena.ania.mongo.domain;

import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document("ania_new_conversation")
public class NewConversation {

    @Id
    private String id;

    private String assistantCode;

    private String from;

    private String to;

    private String tenantId;

    private Date createTime;
}
