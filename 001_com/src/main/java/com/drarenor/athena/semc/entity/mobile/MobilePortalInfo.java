/*
 * Maps one row of table t_mobile_portal_info through MyBatis-Plus, with Bean Validation limits on
 * name and portalDesc. The fields contentList and portalImgUrl are marked exist = false, so they
 * are not table columns and MyBatis-Plus never reads or writes them. Code that returns this object
 * has to fill them itself.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.hibernate.validator.constraints.Length;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
@TableName("t_mobile_portal_info")
public class MobilePortalInfo extends BaseEntity<MobilePortalInfo> implements Serializable {

    /**
     * With IdType.AUTO the database generates the key, so leave id null when inserting a new row.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("default_flag")
    private Integer defaultFlag;     //是否默认主页 0:否, 1:是

    @TableField("portal_type")
    private Integer portalType;    //岗位首页类型 0 未定义 1 首页 2 工作台 3 消息中心 4 我的 5 广场 6 部门 7 任务中心 8 数智之窗

    @TableField("title")
    private String title;

    @TableField("bg_color")
    private String bgColor;            //背景颜色

    @TableField("name")
    @NotBlank(message = "the name cannot be empty")
    @Length(max = 30, min = 1, message = "the name Within 30 characters in length")
    private String name;

    @TableField("portal_content")
    private String portalContent;

    @TableField("portal_desc")
    @Length(max = 100, min = 0, message = "the desc Within 100 characters in length")
    private String portalDesc;

    private Integer status;    //0 删除 1 启用

    @TableField("portal_img_id")
    private String portalImgId;

    @TableField("tenant_id")
    private String tenantId;

    @TableField("create_user_name")
    protected String createUserName;

    @TableField("modify_user_name")
    protected String modifyUserName;

    /**
     * This list is not stored in the portal row, so saving this entity does not persist its
     * content items.
     */
    @TableField(exist = false)
    private List<MobilePortalInfoContent> contentList;

    @TableField(exist = false)
    private String portalImgUrl;



}
