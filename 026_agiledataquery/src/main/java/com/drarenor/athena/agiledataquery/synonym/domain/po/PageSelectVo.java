/*
 * Lombok holder of string filter fields plus page and pageSize, which default to 0.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

@Data
public class PageSelectVo {
    private String properNoun;
    private String entityTypeName;
    private String tenantId;
    private String des;
    private int page;
    private int pageSize;
}
