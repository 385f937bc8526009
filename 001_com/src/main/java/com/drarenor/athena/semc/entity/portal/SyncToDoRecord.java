package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Keeps request and response JSON as raw Strings beside the syncType and syncStatus codes.
 */
@TableName("t_sync_to_do_record")
@Data
public class SyncToDoRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String appId;

    private Integer dataModel;

    private String reqJson;

    private Integer syncType;

    private Integer syncStatus;

    private String toDoId;

    private String respJson;
}
