/*
 * Mongo document in the ania_sync_exception collection recording a message id, its payload text, a
 * retry count and a creation time held as a Long.
 */
package com.drarenor.athena.ania.mongo.domain;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document("ania_sync_exception")
public class SyncException {

    @Id
    private String id;

    private String messageId;

    private String payload;

    private Integer retryCount;

    private Long createTime;
}
