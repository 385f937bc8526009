/*
 * Describes one field of an API's request or response data: its name and type, its flags,
 * multilingual text and precision settings.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiDataFieldMetadataDTO {
    /***
     * 字段的名字
     */
    private String data_name;
    /***
     * 字段的类型
     */
    private String data_type;
    /***
     * 字段是否是必要的
     */
    private String required;

    /***
     * 字段是否是主键
     */
    private String is_datakey;

    /**
     * 字段是否是array
     */
    private boolean is_array;
    /**
     * 参数是否是业务主键
     */
    private boolean is_businesskey;
    /***
     * 字段的描述
     */
    private MultiLanguageDTO description;

    /***
     * 备注的描述
     */
    private MultiLanguageDTO remark;

    /**
     * Child fields of the same type, so one body description can nest to any depth.
     */
    private List<ApiDataFieldMetadataDTO> field;
    /**data_precision字段*/

    private FieldDataPrecision data_precision;
    /**
     * 枚举key
     */
    private String enum_key;
    /**
     * 可否排序
     */
    private boolean can_sort;
    /**
     * 可否过滤
     */
    private boolean can_filter;
    /**
     * 精度
     */
    private String percent;
    /**小数位数*/
    private Integer decimal;

    // Named with "get" rather than Lombok's "is" prefix
    public boolean getIs_businesskey() {
        return is_businesskey;
    }
}
