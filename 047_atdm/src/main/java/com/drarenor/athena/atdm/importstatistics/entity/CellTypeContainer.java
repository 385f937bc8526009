/*
 * Describes how one column is typed: field key and description, metadata and POI cell types,
 * numeric precision, date format, enum values and dictionary entries, business-key and array
 * flags, and nested child columns.
 */
package com.drarenor.athena.atdm.importstatistics.entity;

import com.drarenor.athena.atdm.importstatistics.entity.valueobject.Dictionary;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.MetaDataType;
import lombok.Data;
import org.apache.poi.ss.usermodel.CellType;

import java.util.List;
import java.util.Map;

/**
 * 一个excel列(元数据字段)的类型信息
 */
@Data
public class CellTypeContainer {

    private String keyName;

    private String keyDescription;

    private MetaDataType protoType;

    private CellType cellType;

    private int[] precision;

    private String dateFormat;

    private String[] listEnum;

    private List<Dictionary> dictionaries;

    /**
     * Code-to-value lookup; ImportStatisticsDomainService renders a matching code as code.value.
     */
    private Map<String, String> dictMap;

    private Boolean businessKey;

    private Boolean array;

    private List<CellTypeContainer> children;
}
