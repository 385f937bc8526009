/*
 * Describes one row of t_third_message_config, the settings that tie an application to a
 * third-party message system. MyBatis-Plus maps each field to a column and lets the database
 * assign id on insert. appName has exist = false, so it is never read from or written to the table
 * and is filled only in memory. The domain column name is given with backticks, and MyBatis-Plus
 * passes that name into the SQL as written. Lombok adds accessors, a builder and equals/hashCode.
 * By default those compare only the fields declared here, not any state from BaseEntity.
 */
package com.drarenor.athena.semc.entity.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 消息第三方系统配置
 */
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@TableName("t_third_message_config")
public class ThirdMessageConfig extends BaseEntity<ThirdMessageConfig> implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class changes in ways that keep
     * its fields compatible.
     */
    private static final long serialVersionUID = 197028986948020865L;

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    @Getter
    @Setter
    private Long id;

    /**
     * 应用原主键
     */
    @Getter
    @Setter
    private String appPrimaryId;

    /**
     * 应用标识
     */
    @Getter
    @Setter
    private String appCode;

    /**
     * 应用来源
     */
    @Getter
    @Setter
    private Integer appSource;

    /**
     * 应用真实appId
     */
    @Getter
    @Setter
    private String applicationAppId;

    /**
     * 配置描述
     */
    @Getter
    @Setter
    private String configDesc;

    /**
     * 应用名称
     */
    @TableField(exist = false)
    @Getter
    @Setter
    private String appName;

    /**
     * 取数类型
     */
    @Getter
    @Setter
    private Integer dataGetType;

    /**
     * 调度频率
     */
    @Getter
    @Setter
    private Integer pullPeriod;

    /**
     * 应用接入方式
     */
    @Getter
    @Setter
    private Integer appAccessModel;

    /**
     * 第三方系统名称
     */
    @Getter
    @Setter
    private String middleSystemName;

    /**
     * 第三方系统uid
     */
    @Getter
    @Setter
    private String middleSystemUid;


    /**
     * 应用所在域名
     */
    @Getter
    @Setter
    @TableField("`domain`")
    private String domain;

    /**
     * 生效状态
     */
    @Getter
    @Setter
    private Integer validStatus;

    /**
     * 租户id
     */
    @Getter
    @Setter
    private String tenantId;


}
