/*
 * MyBatis-Plus entity for t_label_system_source linking a dataId to a systemId, with an integer
 * componentSource code and an auto-increment id.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_label_system_source")
@Data
public class LabelSystemSource implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long dataId;

    private Long systemId;

    private Integer componentSource;
}
