/*
 * Describes one row of t_third_job_config for MyBatis-Plus, with Lombok generating accessors, a
 * builder and constructors. Bean Validation annotations bound the incoming values. The database
 * assigns id, four columns are written on update even when null, and appName is never stored.
 */
package com.drarenor.athena.semc.entity.bench;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * @Description: 第三方任务实例配置信息
 */
@TableName("t_third_job_config")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ThirdJobConfig extends BaseEntity<ThirdJobConfig> implements Serializable {

    private static final long serialVersionUID = 197028986948020865L;
    /**
     * IdType.AUTO takes the key from the database's auto-increment.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @NotBlank(message = "the appPrimaryId cannot be null")
    private String appPrimaryId;
    private String appCode;
    //应用AppId
    private String applicationAppId;

    @NotNull(message = "the appSource cannot be null")
    @Range(min = 1 , max = 4, message = "the appSource is illegal")
    private Integer appSource;

    @Length(max = 200, message = "the length of configDesc cannot over 200")
    private String configDesc;

    @NotNull(message = "the dataGetType cannot be null")
    @Range(min = 1 , max = 2, message = "the dataGetType is illegal")
    private Integer dataGetType;

    /**
     * IGNORED makes updates write this column even when it is null, which clears the stored value.
     * The next three fields behave the same way.
     */
    @TableField(value = "app_access_model", updateStrategy = FieldStrategy.IGNORED)
    private Integer appAccessModel;

    @TableField(value = "middle_system_name", updateStrategy = FieldStrategy.IGNORED)
    private String middleSystemName;

    @TableField(value = "middle_system_uid", updateStrategy = FieldStrategy.IGNORED)
    private String middleSystemUid;

    /**
     * Backticks quote the column name in the generated SQL.
     */
    @TableField(value = "`domain`",updateStrategy = FieldStrategy.IGNORED)
    private String domain;

    private Integer validStatus;
    private String tenantId;

    /**
     * exist = false keeps this field out of all generated SQL.
     */
    @TableField(exist = false)
    private String appName;
}
