/*
 * Names a target database and collection and carries the BSON documents for them. Setters are
 * chainable.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;
import org.bson.Document;

@Data
@Accessors(chain = true)
public class ExecuteBsonParam {
    /**
     * 脚本文件实体
     */
    private List<Document> documentList;

    /**
     * 应用名
     */
    private String dbName;

    /**
     * 集合名
     */
    private String collectionName;
}
