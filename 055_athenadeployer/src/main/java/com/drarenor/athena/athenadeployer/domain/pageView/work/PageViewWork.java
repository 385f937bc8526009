/*
 * Gathers what is assembled for one page: application prefix, name, code, milestone flag, data
 * sources keyed by name, data processors, data filters and page objects. Lombok supplies accessors
 * with chaining setters, and the two add methods build the lists one entry at a time.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.util.CollectionUtils;

/**
 * Unlike addDataSourceName in DataFilterWork, the add methods here return void, so they cannot sit
 * inside a setter chain.
 */
@Data
@Accessors(chain = true)
public class PageViewWork {

    /**
     * 应用前缀
     * EX:SDC
     */
    private String application;

    /**
     * page名称
     */
    private String name;

    /**
     * page代码
     */
    private String code;

    /**
     * 是否是里程碑状态
     */
    private Boolean milestone;

    /**
     * 数据来源集合
     */
    private Map<String, DataSourceWork> dataSources;

    /**
     * 数据事件集合
     */
    private List<DataProcessorWork> dataProcessors;

    /**
     * 数据过滤集合
     */
    private List<DataFilterWork> dataFilters;

    /**
     * Page 对象列表
     */
    private Map<String, Object> pages;

    /**
     * 增加数据事件
     */
    public void addDataProcessor(DataProcessorWork dataProcessorWork) {
        // A null or empty list is swapped for a new ArrayList before the add, so the first call
        // works even if the field was never set; an empty list set earlier is dropped.
        if (CollectionUtils.isEmpty(this.dataProcessors)){
            this.dataProcessors = new ArrayList<>();
        }
        dataProcessors.add(dataProcessorWork);
    }

    /**
     * 增加数据过滤
     */
    public void addDataFilter(DataFilterWork dataFilterWork) {
        // This uses the same lazy creation as for processors; entries keep insertion order, and
        // repeats are kept.
        if (CollectionUtils.isEmpty(this.dataFilters)){
            this.dataFilters = new ArrayList<>();
        }
        dataFilters.add(dataFilterWork);
    }
}
