/*
 * Lombok holder for a synonym entry with separate simplified and traditional Chinese synonym
 * lists.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

import java.util.List;

@Data
public class SynonymHttpVo {
    private String id;
    private String tenantId;
    private List<String> simChinese;
    private List<String> traChinese;
    private String entityTypeName;
    private String properNoun;
    private String description;
    /**
     * Boxed Integer, so the flag can be null, unlike an int.
     */
    private Integer flag;
}
