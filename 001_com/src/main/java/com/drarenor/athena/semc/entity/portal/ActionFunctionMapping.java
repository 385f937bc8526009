/*
 * Maps one row of action_function_mapping through MyBatis-Plus, linking an action id and name to a
 * function key, its description and an integer side, with Lombok @Data supplying the accessors.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.Data;

@TableName("action_function_mapping")
@Data
public class ActionFunctionMapping extends BaseEntity<ActionFunctionMapping> implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;
    private String actionId;
    private String actionName;
    private String functionKey;
    private String functionDesc;
    private Integer functionSide;
}
