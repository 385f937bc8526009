/*
 * A MyBatis-Plus entity for one row of t_mobile_datasource_info, with Lombok generating accessors,
 * equals/hashCode, both constructors and a builder. The id is filled by the database's
 * auto-increment on insert, so it is null on a new object until saved. callBackUrl and workCode
 * use FieldStrategy.IGNORED on update, so an update writes them even when null and clears the
 * stored column. Other fields follow the configured default update strategy. callBackUrl is also
 * bounded to 100 characters when bean validation runs.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

/**
 * 移动端：创建的简道云-数据源
 */
@TableName("t_mobile_datasource_info")
@AllArgsConstructor
@NoArgsConstructor
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@Builder
public class MobileDatasourceInfo extends BaseEntity<MobileDatasourceInfo> implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable across recompiles that change the class
     * shape.
     */
    private static final long serialVersionUID = 791829292787947929L;

    /**
     * 主键id
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 名称
     */
    @TableField("name")
    private String name;

    /**
     * 图标id
     */
    @TableField("icon")
    private String icon;

    /**
     * 图标类型(1:系统图标2:自定义图标)
     */
    @TableField("icon_type")
    private Integer iconType;

    /**
     * 绑定应用主键
     */
    @TableField("application_primary_id")
    private String applicationPrimaryId;

    /**
     * 应用库
     */
    @TableField("application_source")
    private Integer applicationSource;

    /**
     * 应用类型
     */
    @TableField("type")
    private Integer type;

    /**
     * 绑定应用的分类id
     */
    @TableField("classification_id")
    private Long classificationId;

    /**
     * 状态(0:正常1:暂停)
     */
    @TableField("status")
    private Integer status;

    /**
     * 备注
     */
    @TableField("remarks")
    private String remarks;

    /**
     * No per-field update strategy here, unlike callBackUrl and workCode, so the global default
     * decides whether a null is written.
     */
    @TableField("tenant_id")
    private String tenantId;

    /**
     * 回调地址，应用库类型为简道云时有值
     */
    @TableField(value = "call_back_url", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 100, message = "callBackUrl should be within 100 characters in length")
    private String callBackUrl;

    /**
     * 是否作为工作入口，0为不作为工作入口，1为作为工作入口，默认0，只有应用类型为mip时才可以设置为1
     */
    @TableField(value = "is_job")
    private Integer isJob;

    /**
     * 工作识别码：每个应用可以设置一个唯一的工作识别码，同一个租户下workCode唯一，microAppid为空时此字段必填
     */
    @TableField(value = "work_code", updateStrategy = FieldStrategy.IGNORED)
    private String workCode;

    @TableField("create_time")
    protected String createTime;

    /**
     * Also a string column, written as given on each update.
     */
    @TableField("modify_time")
    protected String modifyTime;

    /**
     * Protected like createTime, with Lombok still generating its getter and setter.
     */
    @TableField("create_user_id")
    protected String createUserId;

    /**
     * Protected for the same reason.
     */
    @TableField("modify_user_id")
    protected String modifyUserId;

    /**
     * Private by explicit modifier, unlike the four protected audit fields above.
     */
    @TableField("create_user_name")
    private String createUserName;

    /**
     * Same mapping as createUserName, for the modifying user.
     */
    @TableField("modify_user_name")
    private String modifyUserName;

    /**
     * 应用配置：各个应用库连接配置
     */
    @TableField("application_config")
    private String applicationConfig;

    /**
     * 特殊情况标识，specialSign为1表示数据源是已下架的门店云，该数据源需要删除
     */
    @TableField("special_sign")
    private Integer specialSign;

    /**
     * iam上的应用主键id
     */
    @TableField("iam_application_id")
    private String iamApplicationId;

    /**
     * iam上的模块主键id
     */
    @TableField("iam_module_id")
    private String iamModuleId;

    /**
     * iam上的工作主键id
     */
    @TableField("iam_work_id")
    private String iamWorkId;
}
