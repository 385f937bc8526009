/*
 * Carries an entity, one of its properties and a related entity name as a plain bean with Lombok
 * accessors and no table mapping.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import lombok.Data;

@Data
public class SclOpenwindowEntityPtyBO {
    /**
     * 实体ID
     */
    private Long entityId;
    /**
     * 实体名称
     */
    private String entityName;

    /**
     * 实体属性ID
     */
    private Long propertyId;
    /**
     * 实体属性名称
     */
    private String propertyName;
    /**
     * 关联实体名称
     */
    private String relationEntityName;
}
