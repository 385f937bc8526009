/*
 * Component whose group holds child components; equality includes inherited fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ApprovalDescriptionComponent extends AbstractComponent {
    private List<AbstractComponent> group;
}
