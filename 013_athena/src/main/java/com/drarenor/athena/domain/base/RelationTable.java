/*
 * Describes one relation by its type and the target node's label and id; the id can be any type.
 * Lombok generates both constructors.
 */
package com.drarenor.athena.domain.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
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
