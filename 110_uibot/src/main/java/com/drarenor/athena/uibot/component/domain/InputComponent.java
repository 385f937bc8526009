/*
 * Component adding an inputType string; equality covers inherited fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InputComponent extends AbstractComponent {
    private String inputType;
}
