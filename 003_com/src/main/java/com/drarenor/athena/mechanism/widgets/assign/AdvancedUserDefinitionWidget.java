/*
 * Pairs a source field, either a task field or a basic-data field, with the metadata of the target
 * basic-data field.
 */
package com.drarenor.athena.mechanism.widgets.assign;

import com.drarenor.athena.mechanism.vo.SourceFieldVO;
import com.drarenor.athena.mechanism.vo.TargetFieldVO;
import lombok.Data;

@Data
public class AdvancedUserDefinitionWidget {

    private SourceFieldVO sourceField;

    private TargetFieldVO targetField;
}
