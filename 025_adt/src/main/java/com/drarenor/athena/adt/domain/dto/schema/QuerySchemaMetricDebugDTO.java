/*
 * Carries debug detail as a list of synonym matches, each linking a standard word to a matched
 * word; Lombok generates accessors.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import lombok.Data;

import java.util.List;

@Data
public class QuerySchemaMetricDebugDTO {

    private List<SynonymMatchingDTO> synonymMatching;

    @Data
    public static class SynonymMatchingDTO {

        private String standardWord;
        private String matchWord;
        private String entityType;
        private String description;

    }

}
