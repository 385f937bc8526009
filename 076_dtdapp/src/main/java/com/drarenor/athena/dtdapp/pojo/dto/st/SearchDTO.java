package com.drarenor.athena.dtdapp.pojo.dto.st;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 查询条件
 */
@Data
@Accessors(chain = true)
public class SearchDTO {

    /**
     * 排序
     */
    private Integer order;

    /**
     * 檢索欄位
     */
    private String search_field;

    /**
     * 檢索运算方式
     */
    private String search_operator;

    /**
     * 檢索值
     */
    private List<String> search_value;

    /**
     * 条件连接词
     */
    private String logic;
    /**
     * 查询括号
     */
    private String bracket;

}
