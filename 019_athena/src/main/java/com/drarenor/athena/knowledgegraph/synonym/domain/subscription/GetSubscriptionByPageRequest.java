/*
 * Bundles tenant, question, paging and create/edit date-range filters for a paged subscription
 * lookup, with the dates kept as strings.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain.subscription;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The generated equals and hashCode compare only the fields declared here and skip inherited ones.
 */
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
