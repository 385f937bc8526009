/*
 * Groups command intentions under one application, with a target name, sort order and code. Each
 * nested Intention holds a relation value, name, status and type, its own sort, and a language
 * map.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class KMCommandIntentionsDTO implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form stable when the class is recompiled.
     */
    private static final long serialVersionUID = 5964237184477481938L;
    private String applicationCode;
    private String applicationName;
    private String intentionGroupName;
    private String targetName;
    private List<Intention> intentions;
    private Integer sort;
    private String code;

    @EqualsAndHashCode
    @Data
    public static class Intention implements Serializable {
        private String relationValue;
        private String relationName;
        private Integer relationStatus;
        private Integer relationType;
        private Integer sort;
        private String intention;
        private Map<String,Object> lang;
    }
}
