/*
 * Neo4j node entity that groups an entity mapping, field mappings, action parameters, default
 * parameters and a dynamic condition for a product-specific monitor rule.
 */
package com.drarenor.athena.knowledgegraph.domain2.product;

import com.drarenor.athena.kg.action.AbstractionEntity;
import com.drarenor.athena.knowledgegraph.po.ActionParam;
import com.drarenor.athena.knowledgegraph.po.DynamicCondition;
import com.drarenor.athena.knowledgegraph.po.EntityMapping;
import com.drarenor.athena.knowledgegraph.po.FieldMapping;

import java.util.List;

import lombok.Data;
import org.neo4j.ogm.annotation.NodeEntity;

@Data
@NodeEntity
public class ProductSpecialMonitorRule extends AbstractionEntity {

    private EntityMapping entityMapping;

    private List<FieldMapping> fieldMappings;

    private List<ActionParam> actionParams;

    /**
     * Holds the same ActionParam type as actionParams, but in a separate list, so the two sets
     * stay apart.
     */
    private List<ActionParam> defaultParams;

    private DynamicCondition dynamicCondition;
}
