/*
 * Holds BSON documents together with a database name and a collection name; Lombok's setters
 * return the object for chaining.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.bson.Document;

@Data
@Accessors(chain = true)
public class ExecuteBsonParam {
    private List<Document> documentList;
    private String dbName;
    private String collectionName;
}
