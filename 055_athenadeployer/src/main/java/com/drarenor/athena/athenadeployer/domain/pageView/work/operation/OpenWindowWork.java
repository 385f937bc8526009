/*
 * Extends TaskOperationWork with model, target, the field it applies to and an OpenWindowDefine,
 * and equality includes the inherited fields through callSuper. Inherited setters return
 * TaskOperationWork, so a chain has to call this class's setters before any inherited ones.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work.operation;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
public class OpenWindowWork extends TaskOperationWork {
    private String model;
    private String applyToField;
    private String target;
    private OpenWindowDefine openWindowDefine;
}
