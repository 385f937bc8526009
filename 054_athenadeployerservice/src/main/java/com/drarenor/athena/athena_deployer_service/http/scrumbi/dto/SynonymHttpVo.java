/*
 * Carries a synonym using snake_case field names. Lombok supplies getters, setters, toString, and
 * equals/hashCode over all eight fields.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class SynonymHttpVo {

    private String id;
    private String application_code;
    private String version;
    /**
     * Declared as a Collection, so any list or set may be assigned, and equality follows that
     * collection's own equals.
     */
    private Collection<String> synonyms;
    private String standard_name;
    private String description;
    private Integer del_flag;
    private String entity_type;

}
