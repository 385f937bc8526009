/*
 * MyBatis-Plus entity for t_template_system_pre with name, dataCategory, validStatus,
 * isEnableTrue, isUseData and dataType codes, plus creator and modifier ids, names and string
 * times.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_template_system_pre")
@Data
public class TemplateSystemPre implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String name;

    /**
     * dataCategory and validStatus share their names with the filters in
     * MobileLabelSystemPreQueryReq.
     */
    private Integer dataCategory;

    private Integer validStatus;

    private Integer isEnableTrue;

    private Integer isUseData;

    private String modifyUserId;

    private String modifyTime;

    private String modifyUserName;

    private Integer dataType;

    private String createTime;

    private String createUserId;

    private String createUserName;
}
