/*
 * Maps one route row for MyBatis-Plus, the persistence library, with Lombok generating its
 * accessors. It holds a route name, a pass value, a task id and a parent task id, an order, a
 * selected flag and a branch index. Its Long id has the same type as RouteDetail's routeId field.
 */
package com.drarenor.athena.atmc.common.domain.route;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * Lombok adds getters, chained setters that return this, a builder and both constructors, and
 * equality and hashCode use only the fields declared here, leaving out anything inherited from
 * BaseEntity.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@TableName(autoResultMap = true)
public class Route extends BaseEntity<Route> implements Serializable {
    /**
     * id
     */
    @TableId
    private Long id;

    /**
     * 选择路径名称
     */
    private String routeName;

    /**
     * 选择路径通过
     */
    private String pass;

    /**
     * 上层任务编号
     */
    private Long mainTaskId;

    /**
     * 任务编号
     */
    private Long taskId;

    /**
     * 顺序
     */
    private Integer routeOrder;

    /**
     * 选择的路径
     */
    private Integer selected;

    /**
     * 分支索引
     */
    private Integer branchIndex;
}
