package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * A data name every API spec must hold: in the message type and column type given (null: any); paging rows apply
 * to paged APIs only.
 */
@Data
@TableName("required_data_name")
public class RequiredDataName implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId
    private Integer id;

    @TableField("data_name")
    private String dataName;

    @TableField("msg_type")
    private Integer msgType;

    @TableField("column_type")
    private String columnType;

    /**
     * Rows with paging true apply only to APIs for which checkPaging is true.
     */
    @TableField("paging")
    private Boolean paging;
}
