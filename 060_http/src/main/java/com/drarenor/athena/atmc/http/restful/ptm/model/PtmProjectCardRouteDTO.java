/*
 * Holds a project card with its ordered routes, each route carrying its activities with counts and
 * flags; all three types are data carriers whose accessors, equality, toString, constructors and
 * builders come from Lombok, with no logic or validation here.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Fields left unset by the builder or the no-argument constructor stay null, the routes list
 * included, since no field has a default.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PtmProjectCardRouteDTO {

    private Long projectId;

    private Long projectCardId;

    private Integer emergency;

    private List<RouteDTO> routes;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class RouteDTO {
        private Long id;

        private String routeName;

        private String pass;

        private Integer routeOrder;

        private Integer selected;

        private Integer branchIndex;

        /**
         * These repeat the enclosing card's ids, and nothing here keeps the two in step.
         */
        private Long projectId;

        private Long projectCardId;

        private List<RouteActivitylDTO> activities;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class RouteActivitylDTO {

        /**
         * Activity ids are strings while route ids are Long.
         */
        private String id;

        private String name;

        private String parent;

        private String pass;

        // 工作内容
        private String description;

        // 已完成数量
        private Integer finishedCount;

        // 待执行总数(不开始)
        private Integer noBeginCount;

        // 待执行总数(正常+超期)
        private Integer executeCount;

        // 已完成&超期的数量
        private Integer overdueFinishedCount;

        // 超期
        private Boolean overdue;

        // 异常
        private Boolean exception;

        // 里程碑
        private Boolean milestone;

        // 节点状态-0不开始 1正常 2已完成
        private Integer state;

        // 预测节点
        private Boolean forecastActivity;

        /**
         * Boolean wrappers here may be null as well as true or false, so unboxing them without a
         * check can throw.
         */
        private Boolean actionDefined;

        // 执行方式 0-人工，1-自动
        private Boolean executeType;
    }
}
