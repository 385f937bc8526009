/*
 * Marks a DataEntity subtype; equality ignores inherited fields, so all instances compare equal.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.definition.actions.DataEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class TaskProblematicData extends DataEntity {
}
