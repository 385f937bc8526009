/*
 * Holds one data filter's settings: its code, title, description, flags, target, per-language
 * texts, API field conditions and the names of the data sources it serves. Lombok generates the
 * accessors, and each setter returns the object so calls can be chained.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import com.drarenor.athena.athenadeployer.domain.pageView.Condition;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.util.CollectionUtils;

/**
 * 数据过滤器
 */
@Data
@Accessors(chain = true)
public class DataFilterWork {

    /**
     * 数据源名称集合
     */
    private List<String> dataSourceNames;

    /**
     * 过滤器代码
     */
    private String code;

    /**
     * 过濾器标题
     */
    private String title;

    /**
     * 说明
     */
    private String description;

    /**
     * 是否是系统默认过滤器
     */
    private Boolean defaultFilter;

    /**
     * 产生筛选数据的笔数
     */
    private String rowSizeType;

    /**
     * 是否是API装饰器
     */
    private Boolean apiFilter;

    /**
     * 筛选对象
     */
    private String applyTo;

    /**
     * 语系
     */
    private Map<String, Multilingual> language;

    /**
     * API过滤器栏位条件
     */
    private List<Condition> apiCondition;

    /**
     * Appends one name and returns this, so it chains like the generated setters; null and
     * duplicate names are added as given.
     */
    public DataFilterWork addDataSourceName(String dataSourceName){
        // A null or empty list is replaced by a new ArrayList, so an empty list set earlier
        // through the setter is dropped rather than appended to.
        if (CollectionUtils.isEmpty(dataSourceNames)){
            dataSourceNames = new ArrayList<>();
        }
        dataSourceNames.add(dataSourceName);
        return this;
    }
}
