/*
 * Batch wrapper holding a list of ApplicationRelation entries.
 */
package com.drarenor.athena.kg.dto;

import com.drarenor.athena.domain.core.app.ApplicationRelation;
import java.util.List;
import lombok.Data;

@Data
public class AppRelationBatchPo {

    private List<ApplicationRelation> list;
}
