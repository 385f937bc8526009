/*
 * Holds a task-word prediction result as a tree of plain data objects, with no logic beyond what
 * Lombok generates (accessors, equals/hashCode, builders and both constructors). A response for
 * one activity carries data states, and each state has one ShowMetadata that splits scores into
 * new-build entries (type, target, per-field feature scores) and old-build entries (type, target,
 * a feature wrapping word/score pairs). List fields with initializers start empty under the
 * no-args constructor, but Lombok's builder skips initializers lacking @Builder.Default, so
 * builder-made objects leave those lists null unless they are set.
 */
package com.drarenor.athena.uibot.support.thememap.param.resp;

import com.drarenor.athena.uibot.support.thememap.param.WordDimension;
import com.google.common.collect.Lists;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 任务词预测结果.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskWordResponse implements Serializable {
    /**
     * Fixed so that Java-serialized instances keep deserializing after compatible edits; changing
     * it makes previously serialized forms unreadable.
     */
    private static final long serialVersionUID = 448905652234118027L;

    // 活动ID
    private String activityId;

    // 数据源名称
    private List<String> dataSourceNames;

    // 模版编号
    private String pattern;

    // 分类
    private String category;

    /**
     * Typed by WordDimension, so its content depends entirely on that class.
     */
    private WordDimension dimension;

    // 数据状态列表
    private List<TaskWordResponse.DataState> dataStates;


    /***
     * 状态对象  {@link TaskWordResponse.DataState.DataStateBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DataState {
        // 状态编码
        private String code;

        /**
         * One object per state, not a list, carrying both the new-build and old-build score lists.
         */
        private TaskWordResponse.ShowMetadata showMetadatas;
    }

    /***
     * 展示元数据对象 {@link TaskWordResponse.ShowMetadata.ShowMetadataBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ShowMetadata {

        //新构建词分数列表
        private List<TaskWordResponse.NewWordScore> newScoreWords = Lists.newArrayList();

        // 旧构建词分数列表
        private List<TaskWordResponse.OldWordScore> oldScoreWords = Lists.newArrayList();


    }


    /***
     * 旧构建词分数对象  {@link TaskWordResponse.OldWordScore.OldWordScoreBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OldWordScore {

        // 类型
        private String type;

        // 目标关键词
        private String target;

        /**
         * Wraps the old-build scores as a list of word/score pairs in its others field, unlike
         * new-build entries, which score by field name and feature.
         */
        private TaskWordResponse.OldWordFeature feature;

    }


    /***
     * 旧构建分数特征对象  {@link TaskWordResponse.OldWordFeature.OldWordFeatureBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OldWordFeature {
        //其他特征分数list
        private List<TaskWordResponse.OtherFeature> others = Lists.newArrayList();
    }

    /***
     * 旧构建其他特征对象  {@link TaskWordResponse.OtherFeature.OtherFeatureBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OtherFeature {
        //关键词
        private String word;

        //分数
        private Double score;

    }


    /***
     * 新构建词分数对象  {@link TaskWordResponse.NewWordScore.NewWordScoreBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NewWordScore {

        //关键词类型
        private String type;

        //关键词名称
        private String target;

        //字段分数list
        private List<TaskWordResponse.WordScoreField> fields = Lists.newArrayList();
    }

    /***
     * 新构建词分数字段对象  {@link TaskWordResponse.WordScoreField.WordScoreFieldBuilder}.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WordScoreField {
        //字段名
        private String fieldName;

        //特征
        private String feature;

        //分数
        private Double score;
    }


}
