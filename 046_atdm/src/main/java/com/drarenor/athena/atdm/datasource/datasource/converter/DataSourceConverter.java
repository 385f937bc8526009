/*
 * Converts data source definitions into executable data sources, choosing the concrete class from
 * the DTO type and recursing into union and left-join children. The set overload converts each
 * entry with processors attached and appends it to a DataSourceSet; the single overload builds one
 * source and then copies the common fields; convertList applies it to child lists.
 */
package com.drarenor.athena.atdm.datasource.datasource.converter;

import com.drarenor.athena.atdm.DataSourceConstants;
import com.drarenor.athena.atdm.UiBotConstants;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceSet;
import com.drarenor.athena.atdm.datasource.datasource.EspDataSource;
import com.drarenor.athena.atdm.datasource.datasource.LeftJoinDataSource;
import com.drarenor.athena.atdm.datasource.datasource.RawDataSource;
import com.drarenor.athena.atdm.datasource.datasource.TmDataSource;
import com.drarenor.athena.atdm.datasource.datasource.UnionDataSource;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.drarenor.athena.atdm.datasource.dto.DataSourceSetDTO;
import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源定义(DTO) -> 可执行的数据源
 */
public class DataSourceConverter {

    private DataSourceConverter() {
    }

    public static DataSourceSet convert(DataSourceSetDTO dataSourceSetDTO) {
        // A null set or one without data sources yields null rather than an empty set, so callers
        // must check for null.
        if (dataSourceSetDTO == null || CollectionUtils.isEmpty(dataSourceSetDTO.getDataSourceList())) {
            return null;
        }
        DataSourceSet dataSourceSet = new DataSourceSet();
        for (DataSourceDTO dataSourceDTO : dataSourceSetDTO.getDataSourceList()) {
            dataSourceSet.append(convert(dataSourceDTO, true));
        }
        // Without an explicit main data source, the name of the first definition is used; for
        // example, sources [order, detail] with none set make order the main one.
        dataSourceSet.setMainDatasource(dataSourceSetDTO.getMainDatasource() != null
                ? dataSourceSetDTO.getMainDatasource() : dataSourceSetDTO.getDataSourceList().get(0).getName());
        dataSourceSet.setDataProcess(dataSourceSetDTO.getDataProcess());
        return dataSourceSet;
    }

    /**
     * @param withProcessor 是否带上数据源的数据处理器
     */
    public static DataSourceBase convert(DataSourceDTO dataSourceDTO, boolean withProcessor) {
        if (dataSourceDTO == null) {
            return null;
        }
        DataSourceBase dataSourceBase;
        String type = dataSourceDTO.getType();
        // The type picks the class: raw data, TM, union and left-join each have their own class,
        // and any other type, including null, falls back to EspDataSource.
        if (UiBotConstants.ACTION_CATEGORY_RAW_DATA.equals(type)) {
            RawDataSource rawDataSource = new RawDataSource();
            rawDataSource.setRawData(dataSourceDTO.getRawData());
            dataSourceBase = rawDataSource;
        } else if (UiBotConstants.ACTION_CATEGORY_TM.equals(type)) {
            dataSourceBase = new TmDataSource();
        } else if (DataSourceConstants.ACTION_CATEGORY_MIX_UNION.equals(type)) {
            UnionDataSource unionDataSource = new UnionDataSource();
            unionDataSource.setMergeQuery(dataSourceDTO.getMergeQuery());
            // Children are converted with the same withProcessor flag, so processors are attached
            // at every level or at none.
            unionDataSource.setUnionItems(convertList(dataSourceDTO.getUnionItems(), withProcessor));
            dataSourceBase = unionDataSource;
        } else if (DataSourceConstants.ACTION_CATEGORY_MIX_LEFT_JOIN.equals(type)) {
            LeftJoinDataSource leftJoinDataSource = new LeftJoinDataSource();
            // A null left definition gives a null left source, since convert returns null for null
            // input; a null right list gives an empty list.
            leftJoinDataSource.setLeft(convert(dataSourceDTO.getLeft(), withProcessor));
            leftJoinDataSource.setRightList(convertList(dataSourceDTO.getRightList(), withProcessor));
            leftJoinDataSource.setOverride(dataSourceDTO.getOverride());
            dataSourceBase = leftJoinDataSource;
        } else {
            dataSourceBase = new EspDataSource();
        }
        dataSourceBase.setName(dataSourceDTO.getName());
        dataSourceBase.setDataKeys(dataSourceDTO.getDataKeys());
        dataSourceBase.setActionId(dataSourceDTO.getActionId());
        dataSourceBase.setAction(dataSourceDTO.getAction());
        dataSourceBase.setLimit(dataSourceDTO.getLimit());
        // Single is set only when notArray is given, so a null keeps the instance's own default.
        if (dataSourceDTO.getNotArray() != null) {
            dataSourceBase.setSingle(dataSourceDTO.getNotArray());
        }
        dataSourceBase.setMetadataFields(dataSourceDTO.getMetadataFields());
        dataSourceBase.setExtendedData(dataSourceDTO.getExtendedData());
        // When withProcessor is false, processors are not set and the new instance keeps whatever
        // it starts with.
        if (withProcessor) {
            dataSourceBase.setDataSourceProcessors(dataSourceDTO.getDataSourceProcessors());
        }
        return dataSourceBase;
    }

    private static List<DataSourceBase> convertList(List<DataSourceDTO> dataSourceDTOS, boolean withProcessor) {
        List<DataSourceBase> list = new ArrayList<>();
        // Null input yields an empty list; a null entry becomes a null element, because convert
        // returns null for it.
        if (dataSourceDTOS != null) {
            for (DataSourceDTO dataSourceDTO : dataSourceDTOS) {
                list.add(convert(dataSourceDTO, withProcessor));
            }
        }
        return list;
    }
}
