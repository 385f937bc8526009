/*
 * Holds extended-property keys, dimension type names, and Long codes for source, purpose and
 * publish status used with word records; WordDao writes Source.DESIGNER and Purpose.API and tests
 * Status.PUBLISHED with equals.
 */
package com.drarenor.athena.uibot.constant;

/**
 * 文字组织系统
 */
public final class WordsConstants {

    /**
     * 微服务-扩展属性-回写取key字段
     */
    public static final String DATAKEY_PROPERTIES = "dataKeyProperties";

    /**
     * 微服务-扩展属性-对象
     */
    public static final String SUBJECT_MATTER_TARGET = "subjectMatterTargets";

    /**
     * 微服务-扩展属性-所有者
     */
    public static final String SUBJECT_MATTER = "subjectMatter";

    /**
     * 微服务-扩展属性-主体微服务
     */
    public static final String SUBJECT_MATTER_PROPERTIES = "subjectMatterProperties";

    /**
     * 角色关注字段
     */
    public static final String ROLE_ATTEITION = "roleAttention";

    /**
     * 主体-期望效果
     */
    public static final String SUBJECT_EXPECT = "subjectExpect";


    /**
     * 主体-履约缺口
     */
    public static final String SUBJECT_SHORT_FAIL = "subjectShortfall";
    /**
     * 主体-履约能力
     */
    public static final String HEADLESS_ABILITY = "HEADLESS_ABILITY";

    /**
     * Long codes 0, 1 and 2; compare them with equals, as WordDao does with Status.
     */
    public static class Source {

        /**
         * 来源：元数据设计器产生
         */
        public static final Long DESIGNER = 0L;

        /**
         * 来源：管理平台手动输入产生
         */
        public static final Long MANUAL = 1L;

        /**
         * 来源：其他业务方从接口注入
         */
        public static final Long OTHER = 2L;
    }

    /**
     * Upper-case dimension names matching the four relation kinds WordDao checks: category, duty,
     * time and place.
     */
    public static class DimensionType {

        /**
         * 维度类型：类别
         */
        public static final String CATEGORY = "CATEGORY";

        /**
         * 维度类型：职责
         */
        public static final String DUTY = "DUTY";

        /**
         * 维度类型：时间
         */
        public static final String TIME = "TIME";

        /**
         * 维度类型：地点
         */
        public static final String PLACE = "PLACE";
    }


    public static class Purpose {

        /**
         * Zero marks a word that is not used as an API word; WordDao writes only API.
         */
        public static final Long NOT_API = 0L;

        /**
         * 用途：微服务
         */
        public static final Long API = 1L;
    }

    /**
     * In WordDao's save methods, status 1 leaves an existing word or relation untouched, while 0
     * or null lets it be overwritten.
     */
    public static class Status {

        /**
         * 增删改查的状态：未发布
         */
        public static final Long UNPUBLISHED = 0L;

        /**
         * 增删改查的状态：已发布
         */
        public static final Long PUBLISHED = 1L;
    }
}
