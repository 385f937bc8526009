/*
 * Holds one upsert entry: a tenant's standard term, its synonym list, a description and an entity
 * type.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

import java.util.List;

@Data
public class UpsertData {
    private String tenant_id;//租户id
    private String standard_name;//标准词
    private List<String> synonyms;//同义词列表
    private String description;//简述
    private String entity_type;
}
