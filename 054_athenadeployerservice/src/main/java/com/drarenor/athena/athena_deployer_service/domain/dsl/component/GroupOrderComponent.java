/*
 * A group-order component that adds a description, an untyped detail model list and a row size
 * type.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;

import lombok.Data;

@Data
public class GroupOrderComponent extends AbstractComponent{
    private String description;
    private List<Object> detailModel;
    private String rowSizeType;
}
