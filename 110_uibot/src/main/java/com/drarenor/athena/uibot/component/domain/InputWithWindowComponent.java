/*
 * Adds a showInput flag to the input component; Lombok's equals, hashCode and toString also
 * include the parent's fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class InputWithWindowComponent extends InputComponent {
    private Boolean showInput;
}
