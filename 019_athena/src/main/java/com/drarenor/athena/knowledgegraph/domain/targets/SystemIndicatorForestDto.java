/*
 * Wraps a list of indicator tree-node relations; @Valid makes bean validation also check each
 * relation's own constraints.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;

@Data
public class SystemIndicatorForestDto {
    @Valid
    private List<SystemIndicatorTreeNodeRelation> indicatorRelations;
}
