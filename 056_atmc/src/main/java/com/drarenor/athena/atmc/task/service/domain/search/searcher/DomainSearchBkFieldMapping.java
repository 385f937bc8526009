/*
 * Pairs a bkField name with a dataField name.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import lombok.Data;

/**
 * DomainSearchBkFieldMapping
 */
@Data
public class DomainSearchBkFieldMapping {
    private String bkField;
    private String dataField;
}
