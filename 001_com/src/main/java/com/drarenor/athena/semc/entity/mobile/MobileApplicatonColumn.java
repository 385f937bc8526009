/*
 * MyBatis-Plus entity for t_mobile_applicaton_column with parent id, name, status, a string
 * orderId, customApplicationId, tenant and isNameShow flag.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_mobile_applicaton_column")
@Data
public class MobileApplicatonColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parentId;

    private String name;

    private Integer status;

    /**
     * Held as a String; if it is compared as text, "10" sorts before "9".
     */
    private String orderId;

    private Long customApplicationId;

    private String tenantId;

    private Integer isNameShow;
}
