/*
 * MyBatis-Plus entity for t_template_system_source with the same dataId, systemId and
 * componentSource fields as LabelSystemSource, kept in its own table.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_template_system_source")
@Data
public class TemplateSystemSource implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long dataId;

    private Long systemId;

    private Integer componentSource;
}
