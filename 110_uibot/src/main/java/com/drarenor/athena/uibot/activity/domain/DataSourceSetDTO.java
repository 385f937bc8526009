/*
 * Holds an ordered list of data sources and treats the first entry as the default. The main data
 * source name, first action id, first query and first action all come from it when nothing else is
 * set. Sets are built with create or empty and extended with append.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

@Data
public class DataSourceSetDTO {
    private List<DataSourceDTO> dataSourceList;
    private String mainDatasource;
    private List<TmDataProcess> dataProcess;

    public static DataSourceSetDTO create(DataSourceDTO dataSourceBase){
        DataSourceSetDTO dataSourceSet = new DataSourceSetDTO();
        List<DataSourceDTO> dataSourceList = new ArrayList<>();
        dataSourceList.add(dataSourceBase);
        dataSourceSet.setDataSourceList(dataSourceList);
        return dataSourceSet;
    }

    /**
     * The list holds one blank source, so isEmpty() returns false and getMainDatasource() returns
     * that source's null name.
     */
    public static DataSourceSetDTO empty(){
        return create(new DataSourceDTO());
    }

    /**
     * A null name throws NullPointerException as soon as the list has an entry. Entries whose name
     * is null never match.
     */
    public boolean containsKey(String name) {
        if(CollectionUtils.isNotEmpty(dataSourceList)){
            for (DataSourceDTO dataSourceDTO : dataSourceList) {
                if(name.equals(dataSourceDTO.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the list on first use and returns this, so calls can be chained.
     */
    public DataSourceSetDTO append(DataSourceDTO dataSourceBase){
        if(dataSourceList == null){
            dataSourceList = new ArrayList<>();
        }
        dataSourceList.add(dataSourceBase);
        return this;
    }

    public String getMainDatasource() {
        if(StringUtils.hasText(mainDatasource)){
            return mainDatasource;
        }
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0).getName();
    }

    public void setMainDatasource(String mainDatasource) {
        this.mainDatasource = mainDatasource;
    }

    @JsonIgnore
    public String getFirstActionId(){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0).getActionId();
    }

    @JsonIgnore
    public boolean isEmpty(){
        return CollectionUtils.isEmpty(dataSourceList);
    }

    @JsonIgnore
    public DataSourceDTO getFirstDataQuery(){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0);
    }

    @JsonIgnore
    public QueryAction getFirstAction(){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0).getAction();
    }
}
