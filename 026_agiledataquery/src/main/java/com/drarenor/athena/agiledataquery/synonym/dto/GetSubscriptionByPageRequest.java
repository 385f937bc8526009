/*
 * Holds paging and filter values: tenant, question, page and page size, and create and edit date
 * bounds as strings.
 */
package com.drarenor.athena.agiledataquery.synonym.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class GetSubscriptionByPageRequest extends MongoBaseDto {
    private String tenantId;
    private String question;
    private int page;
    private int pageSize;
    private String createDateStart;
    private String createDateEnd;
    private String editDateStart;
    private String editDateEnd;
}
