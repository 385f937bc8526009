/*
 * Component whose group may be any object; equality includes inherited fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;


@Data
@EqualsAndHashCode(callSuper = true)
public class SelectRowDetailComponent extends AbstractComponent {
    private Object group;
}
