/*
 * Carries the filters and paging settings of a paged news list query as a serializable request
 * object, with Lombok generating accessors, equals/hashCode, a builder and both constructors.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Range and Min limits are enforced only when a Bean Validation validator checks the object, and a
 * null field passes them, so every filter, including status, source and channel, is optional; the
 * no-argument constructor starts at page 1 with 10 rows.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryNewsListPageReq implements Serializable {
    /**
     * Pinned so Java serialization does not derive a new version ID whenever the class changes.
     */
    private static final long serialVersionUID = -4266141308223406275L;
    /**
     * 标题
     */
    private String newsTitle;

    /**
     * 新闻状态:0上线可看,1-下线可看,2-上线生效,3-下线生效
     */
    @Range(min = 0, max = 3,message = "the newsStatus is illegal")
    private Integer newsStatus;

    /**
     *新闻来源:0预置 1自定义
     */
    @Range(min = 0, max = 1, message = "the newsSource is illegal")
    private Integer newsSource;

    /**
     * 信息渠道:0系统,1平台,2个人,
     */
    @Range(min = 0, max = 2, message = "the newsChannel is illegal")
    private Integer newsChannel;

    /**
     * 栏位的信息分类ID列表
     */
    private List<Long> newsTypeIdList;

    /**
     * 发布时间起
     */
    private String effectiveTimeStart;

    /**
     * 发布时间止
     */
    private String effectiveTimeEnd;

    /**
     * 消息失效时间起
     */
    private String endTimeStart;

    /**
     * 消息失效时间止
     */
    private String endTimeEnd;

    /**
     * 创建时间起
     */
    private String createTimeStart;

    /**
     * 创建时间止
     */
    private String createTimeEnd;

    /**
     * 应用编码
     */
    private String appSourceCode;

    /**
     * 跳转页码
     */
    @Min(value = 1, message = "the pageNum can not less than 1")
    private Integer pageNum = 1;

    /**
     * 当前页展示多少条数据
     */
    @Min(value = 1, message = "the pageSize can not less than 1")
    private Integer pageSize = 10;

    /**
     * 渠道信息列表
     */
    private List<Integer> newsChannelList;

}
