/*
 * Declares operations that return query command maps for a table, optionally with a field
 * selection, plus tileMap.
 */
package com.drarenor.athena.atmc.common.mongodb;

import java.util.Map;

public interface MongoDbQueryService {
    Map getExecuteQueryCommand(String tableName,Map query);

    Map getExecuteQueryCommand(String tableName,Map query ,Map fields);

    Map tileMap(String key, Map source);
}
