/*
 * Holds the five fields of one synonym upsert in snake_case form, with Lombok generating
 * accessors, toString and equals/hashCode.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class UpsertData {

    private String assistant_id;
    private String standard_name;
    private List<String> synonyms;
    private String description;
    private String entity_type;
}
