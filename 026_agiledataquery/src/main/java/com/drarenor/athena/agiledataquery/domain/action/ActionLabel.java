/*
 * Extends HierarchicalEntity with a list of label strings and an Action. Equality also compares
 * the inherited code, tenant and version fields.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import java.util.List;
import com.drarenor.athena.agiledataquery.domain.common.HierarchicalEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActionLabel extends HierarchicalEntity {

    private List<String> actionLabels;

    private Action action;
}
