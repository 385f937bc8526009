/*
 * Component adding an untyped attribute; equality includes inherited fields.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
public class MultiEocSelectComponent extends AbstractComponent {
    private Object attribute;
}
