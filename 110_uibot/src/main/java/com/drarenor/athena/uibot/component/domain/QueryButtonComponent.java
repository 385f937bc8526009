/*
 * Component carrying TaskPageDefine objects as queryButtons; equals and hashCode include the base
 * component's fields.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class QueryButtonComponent extends AbstractComponent {
    private List<TaskPageDefine> queryButtons;
}
