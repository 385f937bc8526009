/*
 * Base component extended with a label and a free-form map of extra properties.
 */
package com.drarenor.athena.show.component;

import lombok.Data;

import java.util.Map;

@Data
public class CommonComponent extends AbstractComponent {
    private String label;
    private Map<String, Object> extendedInfo;
}
