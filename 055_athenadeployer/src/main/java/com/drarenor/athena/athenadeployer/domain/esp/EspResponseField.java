package com.drarenor.athena.athenadeployer.domain.esp;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * esp的响应数据模型
 */
@Data
@Accessors(chain = true)
public class EspResponseField {

    /**
     * 数据名称
     * */
    private String data_name;
    /**
     * 数据类型
     * */
    private String data_type;
    /**
     * 是否必要
     * */
    private Boolean required;
    /**
     * 是否为数据主键
     * */
    private Boolean is_datakey;
    /**
     * 是否为数组
     * */
    private Boolean is_array;
    /**
     * 是否为业务主键
     * */
    private Boolean is_businesskey;
    /**
     * 属性列表
     * */
    private List<EspResponseField> field;


}
