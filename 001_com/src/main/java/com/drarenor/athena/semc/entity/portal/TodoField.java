package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Each row pairs a bindingDataKey with a displayName and displayOrder for one appId.
 */
@TableName("t_todo_field")
@Data
public class TodoField implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String toDoUser;

    private Integer displayOrder;

    private String displayName;

    private String bindingDataKey;

    private String appId;

    private String appName;

    private String createTime;
}
