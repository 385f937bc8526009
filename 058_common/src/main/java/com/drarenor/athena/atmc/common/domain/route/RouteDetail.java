/*
 * Maps one route detail row for MyBatis-Plus, keyed by its own id. It carries a routeId that can
 * hold a Route id, a tenant id, and string task uids for the current and previous step. It also
 * holds activity identifiers, entered text, a forecast and a pass value. The class gets no
 * behaviour of its own beyond what Lombok generates.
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
 * With autoResultMap enabled, MyBatis-Plus builds a result map from these fields for reads. The
 * chained setters let calls be strung together, as in setPass(p).setTaskId(t). Equality ignores
 * BaseEntity state.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@TableName(autoResultMap = true)
public class RouteDetail extends BaseEntity<RouteDetail> implements Serializable {

    /**
     * id
     */
    @TableId
    private Long id;

    /**
     * bpm活动id
     */
    private Long bpmActivityId;

    /**
     * 节点任务唯一编号
     */
    private String taskUid;

    /**
     * 前一节点任务唯一编号
     */
    private String preTaskUid;

    /**
     * TM活动编号
     */
    private String tmActivityId;

    /**
     * TM活动名称
     */
    private String tmActivityName;

    /**
     * 填写描述
     */
    private String inputDescribe;

    /**
     * 预测活动
     */
    private String forecastActivity;

    /**
     * 通过
     */
    private String pass;

    /**
     * 选择路径id
     */
    private Long routeId;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 任务编号
     */
    private Long taskId;
}
