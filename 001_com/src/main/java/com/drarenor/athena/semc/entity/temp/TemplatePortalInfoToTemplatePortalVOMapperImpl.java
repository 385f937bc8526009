/*
 * Copies a template portal into its view object, either creating a new TemplatePortalVO or
 * overwriting one the caller supplies. Scalar fields are set one by one. The content list keeps
 * its TemplatePortalInfoContent elements unconverted, so the entity and the view object share the
 * same element objects. Unlike the portal mapper, no other mapper or Spring lookup is involved.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.vo.temp.TemplatePortalVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TemplatePortalInfoToTemplatePortalVOMapperImpl implements TemplatePortalInfoToTemplatePortalVOMapper {

    @Override
    public TemplatePortalVO convert(TemplatePortalInfo templatePortalInfo) {
        // A null template gives null rather than an empty view object.
        if ( templatePortalInfo == null ) {
            return null;
        }

        TemplatePortalVO templatePortalVO = new TemplatePortalVO();

        templatePortalVO.setCreateTime( templatePortalInfo.getCreateTime() );
        templatePortalVO.setModifyTime( templatePortalInfo.getModifyTime() );
        templatePortalVO.setCreateUserId( templatePortalInfo.getCreateUserId() );
        templatePortalVO.setModifyUserId( templatePortalInfo.getModifyUserId() );
        templatePortalVO.setDelTime( templatePortalInfo.getDelTime() );
        templatePortalVO.setDelFlag( templatePortalInfo.getDelFlag() );
        templatePortalVO.setDelUserId( templatePortalInfo.getDelUserId() );
        templatePortalVO.setId( templatePortalInfo.getId() );
        templatePortalVO.setTemplateId( templatePortalInfo.getTemplateId() );
        templatePortalVO.setDefaultFlag( templatePortalInfo.getDefaultFlag() );
        templatePortalVO.setName( templatePortalInfo.getName() );
        templatePortalVO.setPortalDesc( templatePortalInfo.getPortalDesc() );
        templatePortalVO.setMenuTemplateId( templatePortalInfo.getMenuTemplateId() );
        templatePortalVO.setMenuGeneralFlag( templatePortalInfo.getMenuGeneralFlag() );
        templatePortalVO.setStatus( templatePortalInfo.getStatus() );
        templatePortalVO.setPortalContent( templatePortalInfo.getPortalContent() );
        templatePortalVO.setPortalImgId( templatePortalInfo.getPortalImgId() );
        templatePortalVO.setTenantId( templatePortalInfo.getTenantId() );
        templatePortalVO.setCreateUserName( templatePortalInfo.getCreateUserName() );
        templatePortalVO.setModifyUserName( templatePortalInfo.getModifyUserName() );
        // The list is copied into a new ArrayList, which is a shallow copy: adding or removing
        // elements on one side does not affect the other, but edits to an element are seen through
        // both. If the source list is null, the view object's list is not set.
        List<TemplatePortalInfoContent> list = templatePortalInfo.getContentList();
        if ( list != null ) {
            templatePortalVO.setContentList( new ArrayList<TemplatePortalInfoContent>( list ) );
        }

        return templatePortalVO;
    }

    @Override
    public TemplatePortalVO convert(TemplatePortalInfo source, TemplatePortalVO target) {
        // A null source returns the target as given, without touching any field.
        if ( source == null ) {
            return target;
        }

        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setDelTime( source.getDelTime() );
        target.setDelFlag( source.getDelFlag() );
        target.setDelUserId( source.getDelUserId() );
        target.setId( source.getId() );
        target.setTemplateId( source.getTemplateId() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setName( source.getName() );
        target.setPortalDesc( source.getPortalDesc() );
        target.setMenuTemplateId( source.getMenuTemplateId() );
        target.setMenuGeneralFlag( source.getMenuGeneralFlag() );
        target.setStatus( source.getStatus() );
        target.setPortalContent( source.getPortalContent() );
        target.setPortalImgId( source.getPortalImgId() );
        target.setTenantId( source.getTenantId() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setModifyUserName( source.getModifyUserName() );
        // An existing target list is kept as the same object and refilled with the source
        // elements; for example, target [x] and source [y, z] leave that list holding y and z. A
        // null source list sets the target's list to null instead.
        if ( target.getContentList() != null ) {
            List<TemplatePortalInfoContent> list = source.getContentList();
            if ( list != null ) {
                target.getContentList().clear();
                target.getContentList().addAll( list );
            }
            else {
                target.setContentList( null );
            }
        }
        else {
            // Without an existing target list, a new ArrayList copy of the source list is set, and
            // a null source list leaves the target list null.
            List<TemplatePortalInfoContent> list = source.getContentList();
            if ( list != null ) {
                target.setContentList( new ArrayList<TemplatePortalInfoContent>( list ) );
            }
        }

        return target;
    }
}
