/*
 * Lombok data component that holds a tree configuration, a notRequest flag and a list of AllFields
 * entries. Because callSuper is false, equality and hashing skip the inherited fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.AllFields;
import com.drarenor.athena.athena_deployer_service.domain.dsl.TreeConfigDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class TreeDataComponent extends AbstractComponent{
    private TreeConfigDTO treeConfigDTO;

    private Boolean notRequest;

    private List<AllFields> allFields;
}
