/*
 * Describes an edge to a target node by relation type, target label and target id. SuperBuilder
 * lets subclass builders set these fields too, and the Object id accepts any id type.
 */
package com.drarenor.athena.athenadeployer.domain.base;

import lombok.Builder;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@AllArgsConstructor
@NoArgsConstructor
@SuperBuilder
public class RelationTable {

    /**
     * 关系的类型
     */
    private String type;

    /**
     * 该节点的label
     */
    private String targetLabel;

    /**
     * 该节点的id
     */
    private Object targetId;

}
