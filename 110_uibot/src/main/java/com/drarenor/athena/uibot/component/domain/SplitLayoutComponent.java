/*
 * Component with an untyped group list and an orientation string; equality includes inherited
 * fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class SplitLayoutComponent extends AbstractComponent {
    private List<Object> group;
    private String orientation;
}
