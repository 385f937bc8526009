/*
 * Lombok data bean holding a group-order component's description, detail model, row size type and
 * checkbox flag.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;

@Data
public class GroupOrderComponent extends AbstractComponent {
    private String description;
    private List<Object> detailModel;
    private String rowSizeType;
    private Boolean checkbox;
}
