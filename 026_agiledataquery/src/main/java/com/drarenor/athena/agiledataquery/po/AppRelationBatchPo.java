/*
 * Bundles a list of ApplicationRelation records with two flags for a batch relation request.
 */
package com.drarenor.athena.agiledataquery.po;

import com.drarenor.athena.agiledataquery.domain.app.ApplicationRelation;
import lombok.Data;

import java.util.List;

@Data
public class AppRelationBatchPo {
    private List<ApplicationRelation> list;
    /**
     * Boxed Boolean, as is cleanDuplicate, so either flag may be null as well as true or false.
     */
    private Boolean forceUpdate;
    private Boolean cleanDuplicate;
}
