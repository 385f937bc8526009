/*
 * Lombok-generated data holder for a component header: a title with its position and style, a
 * group of components with its position, and a style map.
 */
package com.drarenor.athena.show.component;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AbstractComponentHeader {
    private String title;
    private String titlePosition;
    private Map<String, Object> titleStyle;
    private List<AbstractComponent> group;
    private String groupPosition;
    private Map<String, Object> style;
}
