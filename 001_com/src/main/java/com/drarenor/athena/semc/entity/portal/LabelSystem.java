/*
 * Maps each row of t_label_system onto a MyBatis-Plus entity, and also carries three fields with
 * no column, so one object can hold the stored row together with ThirdSsoInfo and ErpSsoInfo
 * objects set by code.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import lombok.Data;

import java.io.Serializable;

@TableName(value = "t_label_system")
@Data
public class LabelSystem extends BaseEntity<LabelSystem> implements Serializable {
    /**
     * Database auto-increment key; leave it null on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField(value = "label_id")
    private Long labelId;
    @TableField(value = "tab_flag")
    private String tabFlag;
    @TableField(value = "tab_name")
    private String tabName;
    @TableField(value = "system_name")
    private String systemName;
    @TableField(value = "middle_system_name")
    private String middleSystemName;
    @TableField(value = "middle_system_uid")
    private String middleSystemUid;
    /**
     * exist = false keeps this and the next two fields out of every generated insert, update and
     * select, so they are null on a freshly loaded row until code sets them.
     */
    @TableField(exist = false)
    private String systemType;
    @TableField(exist = false)
    private ThirdSsoInfo thirdSsoInfo;
    @TableField(exist = false)
    private ErpSsoInfo erpSsoInfo;
}
