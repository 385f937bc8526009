/*
 * MyBatis-Plus entity for rows of table t_template_info. Lombok generates the accessors and a
 * no-arg constructor. Lombok's equals and hashCode use only the fields declared here, ignoring
 * BaseEntity, so two rows with equal own fields compare equal even if inherited fields differ. The
 * id is assigned by the database's auto-increment on insert. Fields marked exist = false are
 * neither read nor written by MyBatis-Plus; they carry extra data alongside a row and stay at
 * their defaults after a query.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.vo.temp.TemplateTenantGroupVO;
import com.drarenor.athena.semc.vo.temp.TemplateTenantVO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 模版打包实体
 * </p>
 */
@TableName("t_template_info")
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = false)
public class TemplateInfo  extends BaseEntity<TemplateInfo> implements Serializable {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 全模板ID
     */
    @TableField("content_id")
    private Long contentId;
    /**
     * 默认标识（0：否，1：是）
     */
    @TableField("default_flag")
    private Integer defaultFlag;
    /**
     * 模板标识
     */
    @TableField("template_no")
    private String templateNo;
    /**
     * 模板序号
     */
    @TableField("template_sort")
    private Integer templateSort;
    /**
     * 模板名称
     */
    @TableField("template_name")
    private String templateName;
    /**
     * 模板描述
     */
    @TableField("template_desc")
    private String templateDesc;
    /**
     * 状态（0：上架，1：下架）
     */
    @TableField("status")
    private Integer status;
    /**
     * 模板类型（0：模板，1：工作集）
     */
    @TableField("template_type")
    private Integer templateType;
    /**
     * 模板分类
     */
    @TableField("sub_type")
    private Integer subType;
    /**
     * 上传租户ID
     */
    @TableField("tenant_id")
    private String tenantId;
    /**
     * 上传租户名称
     */
    @TableField("create_user_name")
    protected String createUserName;
    /**
     * 修改租号企业名
     */
    @TableField("modify_user_name")
    protected String modifyUserName;


    //临时存放服务来源
    @TableField(exist = false)
    private int serviceSource;

    /**
     * Not a column, so it is null on any entity loaded from the table until a caller sets it.
     */
    @TableField(exist = false)
    private List<Long> benchIdList;

    /**
     * Not a column; holds tenant view objects that travel with the template but are never
     * persisted through this entity.
     */
    @TableField(exist = false)
    private List<TemplateTenantVO> subTenantList;

    /**
     * Not a column; group view objects that are excluded from the table mapping like the list
     * above.
     */
    @TableField(exist = false)
    private List<TemplateTenantGroupVO> groupList;

	/**
	 * Not a column; a list of ids that is ignored on insert, update and select.
	 */
	@TableField(exist = false)
    private List<Long> idList;
}
