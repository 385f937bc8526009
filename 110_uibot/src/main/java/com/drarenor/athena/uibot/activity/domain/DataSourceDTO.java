/*
 * Describes one data source for a page: its query action, keys, metadata fields, processors and
 * how it combines with other sources through a left source, a right list and union items.
 * copyWithoutProcessor walks that tree recursively and builds a new one in which every node has no
 * processors, while the leaf values stay shared with the original.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

@Data
public class DataSourceDTO implements Serializable {
    /**
     * 标题
     */
    private String title;
    /**
     * 数据名称
     */
    private String name;
    /**
     * 数据主键
     */
    private List<String> dataKeys;
    /**
     * 数据类型
     */
    private String type;
    private String actionId;

    private QueryAction action;
    /**
     * 限制值
     */
    private Integer limit;
    private Boolean notArray;
    private List<MetadataField> metadataFields;

    List<TmDataProcess> dataSourceProcessors;

    /**
     * 左合并
     */
    private DataSourceDTO left;
    /**
     * 右合并
     */
    private List<DataSourceDTO> rightList;

    /**
     * 是否覆盖原有数据
     */
    private Boolean override = false;

    /**
     * 原始数据
     */
    private HashMap<String, Object> rawData;

    /**
     * 联合
     */
    private List<DataSourceDTO> unionItems;

    /**
     * 是否合并查询
     */
    private Boolean mergeQuery;
    /**
     * 扩展数据
     */
    private HashMap<String, Object> extendedData;

    /**
     * 参数处理类型
     */
    private String parameterType;

    /**
     * Left, rightList and unionItems are copied recursively, so the new tree has new nodes.
     * dataSourceProcessors, and any field not set below, stay at their defaults in the copy.
     */
    public DataSourceDTO copyWithoutProcessor(){
        DataSourceDTO cloneDTO = new DataSourceDTO();
        cloneDTO.setName(this.getName());
        // Only the references are copied here, so the action, key list, metadata fields and raw
        // data map are the same objects in both copies.
        cloneDTO.setAction(this.getAction());
        cloneDTO.setType(this.getType());
        cloneDTO.setDataKeys(this.getDataKeys());
        cloneDTO.setActionId(this.getActionId());
        cloneDTO.setLimit(this.limit);
        cloneDTO.setMetadataFields(this.metadataFields);
        cloneDTO.setNotArray(this.notArray);
        // This copies even a null override, which replaces the false default in the new object.
        cloneDTO.setOverride(this.override);
        cloneDTO.setRawData(this.rawData);
        cloneDTO.setMergeQuery(this.mergeQuery);
        if (null != this.left) {
            DataSourceDTO cloneLeft = this.left.copyWithoutProcessor();
            cloneDTO.setLeft(cloneLeft);
        }
        // A null or empty rightList is not copied, so the copy's list stays null rather than
        // empty; the same holds for unionItems.
        if (CollectionUtils.isNotEmpty(this.rightList)) {
            List<DataSourceDTO> cloneRightList = new ArrayList<>(this.rightList.size());
            for (DataSourceDTO right : this.rightList) {
                cloneRightList.add(right.copyWithoutProcessor());
            }
            cloneDTO.setRightList(cloneRightList);
        }
        if (CollectionUtils.isNotEmpty(this.unionItems)) {
            List<DataSourceDTO> cloneUnionItems = new ArrayList<>(this.unionItems.size());
            for (DataSourceDTO unionItem : this.unionItems) {
                cloneUnionItems.add(unionItem.copyWithoutProcessor());
            }
            cloneDTO.setUnionItems(cloneUnionItems);
        }
        return cloneDTO;
    }
}
