/*
 * Pairs a proper noun with one synonym and language, tagged by product and entity type; Lombok
 * @Data supplies accessors and equality.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po;

import lombok.Data;

@Data
public class SynonymsValue {
    private Long valueId;
    private String productName;
    private String productType;
    private String entityType;
    private String properNoun;
    private String synonym;
    private String lang;
}
