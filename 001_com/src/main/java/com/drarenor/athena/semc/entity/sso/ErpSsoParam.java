/*
 * MyBatis-Plus entity for t_erp_sso_param storing one param and value pair per row, tied to an
 * ssoInfoId and a tenantId.
 */
package com.drarenor.athena.semc.entity.sso;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_erp_sso_param")
@Data
public class ErpSsoParam implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long ssoInfoId;

    private String tenantId;

    private String param;

    private String value;
}
