/*
 * View object for a portal template that extends BaseEntity for its audit fields. @AutoMapper
 * pairs it with TemplatePortalInfo, and TemplatePortalVOToTemplatePortalInfoMapperImpl copies its
 * fields into that entity.
 */
package com.drarenor.athena.semc.vo.temp;

import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContent;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
@AutoMapper(target = TemplatePortalInfo.class)
public class TemplatePortalVO extends BaseEntity<TemplatePortalVO> implements Serializable {
    /**
     * Copied to the entity's id by both convert methods.
     */
    private Long id;

    /**
     * template id
     */
    private Long templateId;
    /**
     * 是否默认
     */
    private Integer defaultFlag;

    /**
     * 门户名称
     */
    private String name;

    /**
     * 门户描述
     */
    private String portalDesc;

    /**
     * 关联菜单ID
     */
    private Long menuTemplateId;

    /**
     * 适用全部菜单标识
     */
    private Integer menuGeneralFlag = 0;

    /**
     * 状态
     */
    private Integer status;


    /**
     * 门户内容配置
     */
    private String portalContent;

    /**
     * Held as a String and copied to the entity unchanged.
     */
    private String portalImgId;

    //子类型
    private Integer subType;

    /**
     * Copied to the entity's tenantId by the portal mapper.
     */
    private String tenantId;

    /**
     * The audit user names are protected and are copied into the entity along with the inherited
     * audit fields.
     */
    protected String createUserName;

    protected String modifyUserName;

    /**
     * 门户应用内容表
     */
    private List<TemplatePortalInfoContent> contentList;

    /**
     * TemplatePortalVOToTemplatePortalInfoMapperImpl copies neither this list nor groupList, and
     * it does not copy subType either.
     */
    private List<TemplateTenantVO> subTenantList;

    private List<TemplateTenantGroupVO> groupList;
}
