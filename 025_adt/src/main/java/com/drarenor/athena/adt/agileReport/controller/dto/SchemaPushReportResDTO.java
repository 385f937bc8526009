/*
 * Carries a status code, message and report payload for a SchemaPush check, nested three levels
 * deep: the response wraps InnerData, which gathers per-sheet ResultDetail entries with counts of
 * failures and successes. Every level uses Lombok @Data to generate accessors, equals, hashCode
 * and toString.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * SchemaPush报告回传dto
 */
@Data
public class SchemaPushReportResDTO implements Serializable {

    /**
     * 状态码
     */
    private int code;

    /**
     * 回调消息
     */
    private String msg;

    /**
     * 回传报告内容
     */
    private InnerData data;

    /**
     * The totals and the detail list are separate fields, and nothing here keeps failedResultSize
     * and successResultSize consistent with the entries in resultDetail.
     */
    @Data
    public static class InnerData {
        /**
         * 状态
         */
        private int code;

        /**
         * 校验结果详细
         */
        private List<ResultDetail> resultDetail;

        /**
         * 句子集合
         */
        private List<String> sentences;

        /**
         * 报告标题（Sentence）
         */
        private String sentenceTitle;

        /**
         * 校验失败数量
         */
        private int failedResultSize;

        /**
         * 校验成功数量
         */
        private int successResultSize;

        /**
         * Identifies a sheet both by its position, kept as a string, and by its name, alongside
         * the table name and that sheet's own sentences.
         */
        @Data
        public static class ResultDetail {
            /**
             * 单条校验校验结果
             */
            private boolean result;
            /**
             * excel的sheet顺序位置
             */
            private String sheetIndex;
            /**
             * 报告标题（Sentence）
             */
            private String sentenceTitle;
            /**
             * 错误消息，校验成功则为空
             */
            private String errorMsg;
            /**
             * excel的sheet名称
             */
            private String sheetName;
            /**
             * 是否只校验excel格式
             */
            private boolean ifCheckExcelFormat;
            /**
             * excel表名
             */
            private String tableName;
            /**
             * 句子集合
             */
            private List<String> sentences;
            /**
             * 报告高亮信息
             */
            private String highLightWords;
        }

    }


}
