/*
 * Extends the activity definition with a raw list of check items; generated equality ignores
 * inherited fields.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper=false)
public class CheckActivityDefinitionDTO extends ActivityDefinitionDTO {
    // 可以设置不同字段成为检核项
    private List checkItems;
}
