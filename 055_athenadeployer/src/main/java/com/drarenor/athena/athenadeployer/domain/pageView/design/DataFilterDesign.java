/*
 * Describes one data filter of a page view: its type, its multilingual title and description, and
 * the conditions sent with paged API queries. Unless a caller overrides them, a new instance
 * filters on the back end (apiFilter true) and counts rows by data-source key (rowSizeType
 * byDataKey). Because of @Accessors(chain = true), the setters return the instance, so calls can
 * be chained.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import com.drarenor.athena.athenadeployer.domain.pageView.Condition;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 分页条件
 */
@Data
@Accessors(chain = true)
public class DataFilterDesign {

    /**
     * 类型 waiting 待处理 completed 已完成
     */
    private String type;

    /**
     * 标题名称，多语言
     */
    private Multilingual title;

    /**
     * 描述，多语言
     */
    private Multilingual description;

    /**
     * api分页时的过滤条件
     */
    private List<Condition> apiCondition;

    /**
     * 是否默认条件
     */
    private Boolean defaultFilter;

    /**
     * 是否api过滤 true:表示后端根据apiCondition追加分页过滤
     *            false:前端自行根据数据过滤
     */
    private Boolean apiFilter = true;

    /**
     * 是否指定查询
     */
    private String applyTo;

    /**
     * 行数类型： byDataKey: 根据数据源key统计，limit获取需要。 byDataFilter: 根据分页条件统计，分页统计需要。
     */
    private String rowSizeType = "byDataKey";

    private String dataSourceName;
}
