/*
 * Holds an index name with UpsertData and DeleteData lists; Lombok accessors keep snake_case, such
 * as getIndex_name.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

import java.util.List;

@Data
public class RhDataData {
    private String index_name;
    private List<UpsertData> upsert_data;
    private List<DeleteData> delete_data;
}
