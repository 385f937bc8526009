/*
 * MyBatis-Plus entity mapped to t_upgrade_read_detail; its only declared field is an
 * auto-increment Long id.
 */
package com.drarenor.athena.semc.entity.homepage;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_upgrade_read_detail")
@Data
public class UpgradeReadDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
}
