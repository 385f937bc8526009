package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * <p>
 * 模板系统数据表
 * </p>
 *
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
@TableName("t_template_system_data")
@AutoMapper(target = LabelSystemData.class)
public class TemplateSystemData extends BaseEntity<TemplateSystemData> implements Serializable {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 名称
     */
    @TableField(value = "name")
    @NotBlank(message = "the data source name cannot be empty")
    @Length(max = 500, min = 1, message = "长度500个字符以内")
    private String name;


    /**
     * 说明
     */
    @TableField(value = "remark")
    @Length(max = 100, min = 0, message = "within 100 characters in length")
    private String remark;

    /**
     * 数据分类
     */
    @NotNull(message = "the data source classification cannot be empty")
    @TableField(value = "data_category")
    private Integer dataCategory;

    /**
     * 数据来源
     */
    @NotNull(message = "the source application source cannot be empty")
    @TableField(value = "data_type")
    private Integer dataType;

    /**
     * 应用code
     */
    @NotBlank(message = "the source application cannot be empty")
    @TableField(value = "app_code")
    private String appCode;

    /**
     * 应用模式
     */
    @TableField(value = "data_model", updateStrategy = FieldStrategy.IGNORED)
    private Integer dataModel;

    /**
     * 工作Code
     */
    @TableField(value = "work_code", updateStrategy = FieldStrategy.IGNORED)
    private String workCode;

    /**
     * 中间系统名称
     */
    @TableField(value = "middle_system_name", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 100, min = 0, message = "name should be within 100 characters in length")
    private String middleSystemName;

    /**
     * 中间系统UID
     */
    @TableField(value = "middle_system_uid", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 100, min = 0, message = "uid should be within 100 characters in length")
    private String middleSystemUid;

    /**
     * 状态 0 无效 1有效
     */
    @NotNull(message = "状态不能为空")
    @TableField(value = "valid_status")
    private Integer validStatus;

    /**
     * 创建接口 建立一个范式 规定出参格式
     */
    @TableField(value = "rest_url", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 500, min = 0, message = "restUrl should be within 500 characters in length")
    private String restUrl;

    /**
     * 要素回传接口 建立一个范式 规定出参格式
     */
    @TableField(value = "call_back_url", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 500, min = 0, message = "callBackUrl should be within 500 characters in length")
    private String callBackUrl;


    /**
     * 是否需要加排程 1是需要2是不需要
     */
    @TableField("is_job")
    private Integer isJob;

    /**
     * 租户Id
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 新建人姓名
     */
    @TableField(value = "create_user_name")
    protected String createUserName;

    /**
     * 修改人姓名
     */
    @TableField(value = "modify_user_name")
    protected String modifyUserName;

    /**
     * 应用名称
     */
    @TableField(exist = false)
    private String appName;

    /**
     * 工作名称
     */
    @TableField(exist = false)
    private String workName;

    /**
     * 系统类型
     */
    @TableField(exist = false)
    private String systemType;

    /**
     * 应用token
     */
    @TableField(exist = false)
    private String appToken;

    /**
     * 协议类型
     * 1 restful
     * 2 graphQl
     */
    @TableField(exist = false)
    private Integer protocolType;

    /**
     * 数据来源
     * 1 主动获取
     * 2 手动关联
     */
    @TableField(exist = false)
    private Integer dataSource;

    /**
     * 应用id
     */
    @TableField(exist = false)
    private String appId;

    /**
     * 是否要单点登录 0 否 1 是
     */
    @TableField(exist = false)
    private int isNeedSsoUrl = 0;

    /**
     * 是否要固定刷新 0 否 1 是
     */
    @TableField(exist = false)
    private int isFixedRefresh = 0;

    /**
     * 标签关联的系统图标ID
     */
    @TableField(exist = false)
    private Long systemId;


    /**
     * 维度数量接口Code
     */
    @TableField(value = "count_code")
    private String countCode;


    /**
     * 内容数量接口Code
     */
    @TableField(value = "count_content_code")
    private String countContentCode;

    /**
     * 待办事项数量 (只展示前端不入库)
     */
    @TableField(exist = false)
    private Integer toDoNum;
}
