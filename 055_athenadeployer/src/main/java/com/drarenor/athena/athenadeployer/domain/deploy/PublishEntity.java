/*
 * Describes one publish target as a Lombok bean whose setters return the instance, so several can
 * be chained in one expression.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description model发布实体
 **/
@Data
@Accessors(chain = true)
public class PublishEntity {

    private String type;
    private Object pkValue;
    /**
     * 拓展字段数据路径
     */
    private String extendFieldDataPath;
    /**
     * 拓展字段的拓展主键
     */
    private String extendFieldPkField;

}
