/*
 * MyBatis-Plus entity for one row of semc_fine_report, holding a report's name, url, comments,
 * owning folder id, display order, two integer config flags and a factory config name. Lombok
 * builds its accessors, both constructors and a builder.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("semc_fine_report")
public class FineReport extends BaseEntity<FineReport> implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("name")
    private String name;

    /**
     * The backticks are part of the column name passed into SQL, so url is written as a quoted
     * identifier.
     */
    @TableField("`url`")
    private String url;

    @TableField("comments")
    private String comments;

    @TableField("folder_id")
    private Long folderId;

    // 报表顺序
    @TableField("report_order")
    private Integer reportOrder;

    @TableField("user_config_flag")
    private Integer userConfigFlag;

    @TableField("department_config_flag")
    private Integer departmentConfigFlag;

    @TableField("factory_config_name")
    private String factoryConfigName;
}
