/*
 * Carries a fastjson JSON object along with the names of its target database and collection.
 */
package com.drarenor.athena.athenadeployer.domain;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MongoData {
    private String dbName;
    private String collectionName;
    private JSONObject data;
}
