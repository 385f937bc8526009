/*
 * Persistence entity for a table row that configures how to-do items are obtained from a
 * third-party application, with bean-validation rules on its input fields. MyBatis-Plus maps its
 * fields to columns, and Lombok generates the accessors, constructors, builder and toString.
 */
package com.drarenor.athena.semc.entity.portal;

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
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Data
@TableName("t_third_todo_config")
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class ThirdTodoConfig extends BaseEntity<ThirdTodoConfig> implements Serializable {

    private static final long serialVersionUID = 197028986948020865L;
    /**
     * The database assigns the key on insert, so it stays null until the row is saved.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    @NotBlank(message = "the appPrimaryId cannot be null")
    private String appPrimaryId;
    private String appCode;
    private String applicationAppId;
    /**
     * Range lets null pass, so appSource may be absent, but a given value must be from 1 to 4.
     */
    @Range(min = 1, max = 4, message = "the appSource is illegal")
    private Integer appSource;
    @Length(max = 200, message = "the length of configDesc cannot over 200")
    private String configDesc;
    /**
     * NotNull together with Range means the value must be present and be either 1 or 2.
     */
    @NotNull(message = "the dataGetType cannot be null")
    @Range(min = 1, max = 2, message = "the dataGetType is illegal")
    private Integer dataGetType;
    /**
     * IGNORED writes this column on every update, even when null, so updating with a null
     * pullPeriod clears the stored value instead of keeping it.
     */
    @TableField(value = "pull_period", updateStrategy = FieldStrategy.IGNORED)
    private Integer pullPeriod;
    @TableField(value = "app_access_model", updateStrategy = FieldStrategy.IGNORED)
    private Integer appAccessModel;
    @TableField(value = "middle_system_name", updateStrategy = FieldStrategy.IGNORED)
    private String middleSystemName;
    @TableField(value = "middle_system_uid", updateStrategy = FieldStrategy.IGNORED)
    private String middleSystemUid;
    /**
     * The column name is backtick-quoted so the SQL keeps working if "domain" clashes with a
     * database keyword.
     */
    @TableField(value = "`domain`", updateStrategy = FieldStrategy.IGNORED)
    private String domain;
    @NotNull(message = "the validStatus cannot be null")
    private Integer validStatus;
    private String tenantId;

    /**
     * Not a column: it is ignored on insert and update, and set only by code that fills it after
     * loading.
     */
    @TableField(exist = false)
    private String appName;

}
