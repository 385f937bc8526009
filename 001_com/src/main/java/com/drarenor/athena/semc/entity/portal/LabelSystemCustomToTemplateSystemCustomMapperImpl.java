/*
 * Converts a LabelSystemCustom into a TemplateSystemCustom by copying nineteen fields, either
 * building a new template or filling a supplied one. It is the Spring component behind
 * LabelSystemCustomToTemplateSystemCustomMapper. Unlike the save-request and query-view
 * conversions, it carries the deletion time, flag and user id and the tenant id. The link URL is
 * not copied.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomToTemplateSystemCustomMapperImpl
    implements LabelSystemCustomToTemplateSystemCustomMapper {

    /**
     * A null source yields null. Otherwise a new template is filled and returned, so the label's
     * deletion fields and tenant id travel with it.
     */
    @Override
    public TemplateSystemCustom convert(LabelSystemCustom source) {
        if (source == null) {
            return null;
        }

        TemplateSystemCustom templateSystemCustom = new TemplateSystemCustom();

        templateSystemCustom.setCreateTime(source.getCreateTime());
        templateSystemCustom.setModifyTime(source.getModifyTime());
        templateSystemCustom.setCreateUserId(source.getCreateUserId());
        templateSystemCustom.setModifyUserId(source.getModifyUserId());
        // Deletion time, flag and user id come straight from the source with no check here, so the
        // template takes on whatever deletion state the label holds.
        templateSystemCustom.setDelTime(source.getDelTime());
        templateSystemCustom.setDelFlag(source.getDelFlag());
        templateSystemCustom.setDelUserId(source.getDelUserId());
        templateSystemCustom.setId(source.getId());
        templateSystemCustom.setNameZh(source.getNameZh());
        templateSystemCustom.setNameUs(source.getNameUs());
        templateSystemCustom.setIcon(source.getIcon());
        templateSystemCustom.setClassicsIcon(source.getClassicsIcon());
        templateSystemCustom.setDataCategory(source.getDataCategory());
        templateSystemCustom.setShowType(source.getShowType());
        templateSystemCustom.setValidStatus(source.getValidStatus());
        templateSystemCustom.setRemark(source.getRemark());
        templateSystemCustom.setTenantId(source.getTenantId());
        templateSystemCustom.setCreateUserName(source.getCreateUserName());
        templateSystemCustom.setModifyUserName(source.getModifyUserName());

        return templateSystemCustom;
    }

    /**
     * Updates target in place and returns it. A null source returns target unchanged, and a
     * non-null source needs a non-null target.
     */
    @Override
    public TemplateSystemCustom convert(LabelSystemCustom source, TemplateSystemCustom target) {
        if (source == null) {
            return target;
        }

        target.setCreateTime(source.getCreateTime());
        target.setModifyTime(source.getModifyTime());
        target.setCreateUserId(source.getCreateUserId());
        target.setModifyUserId(source.getModifyUserId());
        target.setDelTime(source.getDelTime());
        target.setDelFlag(source.getDelFlag());
        target.setDelUserId(source.getDelUserId());
        target.setId(source.getId());
        target.setNameZh(source.getNameZh());
        target.setNameUs(source.getNameUs());
        target.setIcon(source.getIcon());
        target.setClassicsIcon(source.getClassicsIcon());
        target.setDataCategory(source.getDataCategory());
        target.setShowType(source.getShowType());
        target.setValidStatus(source.getValidStatus());
        target.setRemark(source.getRemark());
        // The tenant id is overwritten from the source, so filling an existing template gives it
        // the label's tenant id, even when that id is null.
        target.setTenantId(source.getTenantId());
        target.setCreateUserName(source.getCreateUserName());
        target.setModifyUserName(source.getModifyUserName());

        return target;
    }
}
