/*
 * Groups several data sources with a main source name, processors, a status and a type. create
 * starts a set with one source, and append adds more while returning the same set so calls chain.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DataSourceSetDTO {
    /**
     * 数据源列表
     */
    private List<DataSourceDTO> dataSourceList;

    /**
     * 当前主数据源
     */
    private String mainDatasource;

    /**
     * 数据处理定义
     */
    private List<DataSourceProcessor> dataProcess;

    /**
     * 数据状态
     */
    private String dataDtatus;

    /**
     * 数据处理类型
     */
    private String dealDataType;


    /**
     * Only the list is filled; every other field stays null, and a null argument becomes a null
     * element.
     */
    public static DataSourceSetDTO create(DataSourceDTO dataSourceBase) {
        DataSourceSetDTO dataSourceSet = new DataSourceSetDTO();
        List<DataSourceDTO> dataSourceList = new ArrayList<>();
        dataSourceList.add(dataSourceBase);
        dataSourceSet.setDataSourceList(dataSourceList);
        return dataSourceSet;
    }

    /**
     * Creates the list on first use, for sets built with the no-argument constructor;
     * create(a).append(b) gives [a, b].
     */
    public DataSourceSetDTO append(DataSourceDTO dataSourceBase) {
        if (this.dataSourceList == null) {
            this.dataSourceList = new ArrayList<>();
        }
        this.dataSourceList.add(dataSourceBase);
        return this;
    }
}
