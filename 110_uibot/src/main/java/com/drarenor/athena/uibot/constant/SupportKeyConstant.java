/*
 * Version strings and building blocks for designer template keys, with the nested Designer class
 * joining them into lower-case, hyphen-separated keys when it is first initialized. The outer and
 * nested classes both have private constructors, so only their static members are used.
 */
package com.drarenor.athena.uibot.constant;

import com.google.common.collect.Lists;

import org.apache.commons.lang3.StringUtils;

public class SupportKeyConstant {


    /**
     * application 1.0格式
     */
    public static final String VERSION_1 = "1.0";
    /**
     * application 2.0格式
     */
    public static final String VERSION_2 = "2.0";

    private SupportKeyConstant() {
    }

    /**
     * Prefix of every Designer key; it is already lowercase, so toLowerCase leaves it unchanged.
     */
    public static final String DESIGNER_PREFIX = "designer-webplatform";

    public static final String GENERAL_PAGE_TEMPLATE = "general-page-template";


    /**
     * 开始项目元件
     */
    public static final String START_PROJECT_KEY = "start-project";

    /**
     * Each key joins its parts with '-' and lowercases the result: BUSINESS_PROCESS is
     * designer-webplatform-BUSINESS-PROCESS-performer before lowercasing and
     * designer-webplatform-business-process-performer after, and CONDITION becomes
     * designer-webplatform-statement-general-page-template. Because of the join these are not
     * compile-time constants, so they cannot be used as switch case labels.
     */
    public static class Designer {
        private Designer() {
        }

        /**
         * 流程审批-处理
         */
        public static final String BUSINESS_PROCESS = StringUtils.join(
                Lists.newArrayList(DESIGNER_PREFIX, ActivityConstants.PATTERN_BUSINESS,
                        ActivityConstants.CATEGORY_PROCESS, ActivityConstants.PERFORMER), '-').toLowerCase();

        /**
         * 业务——审批
         */
        public static final String BUSINESS_APPROVAL = StringUtils.join(
                Lists.newArrayList(DESIGNER_PREFIX, ActivityConstants.PATTERN_BUSINESS,
                        ActivityConstants.CATEGORY_APPROVAL, ActivityConstants.PERFORMER), '-').toLowerCase();

        /**
         * 业务——回复
         */
        public static final String BUSINESS_REPLY = StringUtils.join(
                Lists.newArrayList(DESIGNER_PREFIX, ActivityConstants.PATTERN_BUSINESS,
                        ActivityConstants.CATEGORY_REPLY, ActivityConstants.PERFORMER), '-').toLowerCase();

        /**
         * 业务——处理
         */
        public static final String BUSINESS_SOLVE = StringUtils.join(
                Lists.newArrayList(DESIGNER_PREFIX, ActivityConstants.PATTERN_BUSINESS,
                        ActivityConstants.CATEGORY_SOLVE, ActivityConstants.PERFORMER), '-').toLowerCase();

        /**
         * 条件元件
         */
        public static final String CONDITION = StringUtils.join(
                Lists.newArrayList(DESIGNER_PREFIX, ActivityConstants.PATTERN_STATEMENT,
                        GENERAL_PAGE_TEMPLATE), '-').toLowerCase();

        /**
         * 开启项目
         */
        public static final String START_PROJECT = StringUtils.join(
                Lists.newArrayList(DESIGNER_PREFIX, START_PROJECT_KEY,
                        GENERAL_PAGE_TEMPLATE), '-').toLowerCase();
    }

}
