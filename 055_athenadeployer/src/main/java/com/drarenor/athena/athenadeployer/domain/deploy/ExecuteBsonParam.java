/*
 * Carries a list of BSON documents together with the names of the database and collection they
 * belong to, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;


import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;
import org.bson.Document;

@Data
@Accessors(chain = true)
public class ExecuteBsonParam {
    private List<Document> documentList;
    /**
     * 脚本文件实体
     */

    /**
     * 应用名
     */
    private String dbName;

    /**
     * 集合名
     */
    private String collectionName;
}
