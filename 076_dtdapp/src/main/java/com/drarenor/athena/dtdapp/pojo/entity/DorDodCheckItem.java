/*
 * MyBatis-Plus entity for dor_dod_check_item with a database-generated id and snake_case fields
 * kept exactly as named.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("dor_dod_check_item")
public class DorDodCheckItem implements Serializable {
    /**
     * Fixed at 1, so serialized forms stay compatible for as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    @TableId(type = IdType.AUTO)
    private Long id;
    private String check_type;
    private String check_item;
    private String check_result_type;
}
