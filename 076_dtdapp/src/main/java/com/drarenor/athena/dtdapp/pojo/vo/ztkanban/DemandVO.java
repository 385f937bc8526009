/*
 * Holds counts of original stories, their story-point totals and their consumed time, each also
 * split into completed and unfinished parts; it only carries values and computes nothing itself.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; all fields are boxed types, so an
 * unset value stays null rather than zero.
 */
@Data
public class DemandVO {
    /**
     * 原始需求数
     */
    private Integer story_sum;

    /**
     * 已完成原始需求数
     */
    private Integer completed_story_sum;

    /**
     * 未完成原始需求数
     */
    private Integer unfinished_story_sum;

    /**
     * 原始需求故事点总数
     */
    private Integer total_story_points_sum;

    /**
     * 原始需求已消耗时间
     */
    private Float total_consume;

    /**
     * 已完成原始需求故事点总数
     */
    private Integer completed_story_points_sum;

    /**
     * 已完成原始需求消耗时间
     */
    private Float completed_consume;

    /**
     * 未完成原始需求故事点总数
     */
    private Integer unfinished_story_points_sum;

    /**
     * 未完成原始需求已消耗时间
     */
    private Float unfinished_consume;
}
