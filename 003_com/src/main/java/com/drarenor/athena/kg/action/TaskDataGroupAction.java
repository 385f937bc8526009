/*
 * Subclass of Action that adds no members; only its type differs.
 */
package com.drarenor.athena.kg.action;

import lombok.Data;

@Data
public class TaskDataGroupAction extends Action {
}
