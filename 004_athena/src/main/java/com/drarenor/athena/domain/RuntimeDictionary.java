/*
 * Runtime view of the standardDictionary collection that maps only the id, code, key, description,
 * values and tenant; StandardDictionaryPO maps the same collection with more fields.
 */
package com.drarenor.athena.domain;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "standardDictionary")
public class RuntimeDictionary {

    @Id
    private String id;

    private String code;
    private String key;
    private String description;
    private String values;
    private String tenantId;
}
