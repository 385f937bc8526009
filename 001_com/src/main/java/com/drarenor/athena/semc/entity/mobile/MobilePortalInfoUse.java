/*
 * MyBatis-Plus entity mapped to t_mobile_portal_info_use; it declares only an auto-increment Long
 * id.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_mobile_portal_info_use")
@Data
public class MobilePortalInfoUse implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
}
