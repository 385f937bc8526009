/*
 * Copies a TemplatePortalVO into a TemplatePortalInfo field by field, and is registered as a
 * Spring component for TemplatePortalVOToTemplatePortalInfoMapper. One convert creates a new
 * entity, and the other fills an entity the caller passes in. The audit fields, portal settings
 * and content list are carried over. subType, subTenantList and groupList are not set on the
 * entity.
 */
package com.drarenor.athena.semc.vo.temp;

import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TemplatePortalVOToTemplatePortalInfoMapperImpl implements TemplatePortalVOToTemplatePortalInfoMapper {

    @Override
    public TemplatePortalInfo convert(TemplatePortalVO source) {
        // A null source gives null instead of an empty entity.
        if ( source == null ) {
            return null;
        }

        TemplatePortalInfo templatePortalInfo = new TemplatePortalInfo();

        templatePortalInfo.setCreateTime( source.getCreateTime() );
        templatePortalInfo.setModifyTime( source.getModifyTime() );
        templatePortalInfo.setCreateUserId( source.getCreateUserId() );
        templatePortalInfo.setModifyUserId( source.getModifyUserId() );
        templatePortalInfo.setDelTime( source.getDelTime() );
        templatePortalInfo.setDelFlag( source.getDelFlag() );
        templatePortalInfo.setDelUserId( source.getDelUserId() );
        templatePortalInfo.setId( source.getId() );
        templatePortalInfo.setTemplateId( source.getTemplateId() );
        templatePortalInfo.setDefaultFlag( source.getDefaultFlag() );
        templatePortalInfo.setName( source.getName() );
        templatePortalInfo.setPortalDesc( source.getPortalDesc() );
        templatePortalInfo.setMenuTemplateId( source.getMenuTemplateId() );
        // The VO starts this flag at 0, so the entity receives 0 unless the VO was set to
        // something else, including null.
        templatePortalInfo.setMenuGeneralFlag( source.getMenuGeneralFlag() );
        templatePortalInfo.setStatus( source.getStatus() );
        templatePortalInfo.setPortalContent( source.getPortalContent() );
        templatePortalInfo.setPortalImgId( source.getPortalImgId() );
        templatePortalInfo.setTenantId( source.getTenantId() );
        templatePortalInfo.setCreateUserName( source.getCreateUserName() );
        templatePortalInfo.setModifyUserName( source.getModifyUserName() );
        // The content list gets a new ArrayList that holds the same TemplatePortalInfoContent
        // objects, so changing an element through either side changes it for both. A null list
        // leaves the entity's field unset.
        List<TemplatePortalInfoContent> list = source.getContentList();
        if ( list != null ) {
            templatePortalInfo.setContentList( new ArrayList<TemplatePortalInfoContent>( list ) );
        }

        return templatePortalInfo;
    }

    @Override
    public TemplatePortalInfo convert(TemplatePortalVO source, TemplatePortalInfo destination) {
        // A null source returns the destination untouched. With a non-null source, the destination
        // must be non-null because its setters are called directly.
        if ( source == null ) {
            return destination;
        }

        destination.setCreateTime( source.getCreateTime() );
        destination.setModifyTime( source.getModifyTime() );
        destination.setCreateUserId( source.getCreateUserId() );
        destination.setModifyUserId( source.getModifyUserId() );
        destination.setDelTime( source.getDelTime() );
        destination.setDelFlag( source.getDelFlag() );
        destination.setDelUserId( source.getDelUserId() );
        destination.setId( source.getId() );
        destination.setTemplateId( source.getTemplateId() );
        destination.setDefaultFlag( source.getDefaultFlag() );
        destination.setName( source.getName() );
        destination.setPortalDesc( source.getPortalDesc() );
        destination.setMenuTemplateId( source.getMenuTemplateId() );
        destination.setMenuGeneralFlag( source.getMenuGeneralFlag() );
        destination.setStatus( source.getStatus() );
        destination.setPortalContent( source.getPortalContent() );
        destination.setPortalImgId( source.getPortalImgId() );
        destination.setTenantId( source.getTenantId() );
        destination.setCreateUserName( source.getCreateUserName() );
        destination.setModifyUserName( source.getModifyUserName() );
        // An existing content list is cleared and refilled in place, keeping the same list object.
        // For example, [x, y] becomes [z] when the source holds [z]. A null source list sets the
        // field to null.
        if ( destination.getContentList() != null ) {
            List<TemplatePortalInfoContent> list = source.getContentList();
            if ( list != null ) {
                destination.getContentList().clear();
                destination.getContentList().addAll( list );
            }
            else {
                destination.setContentList( null );
            }
        }
        else {
            // If the destination has no list, it gets a copy only when the source has one, and
            // otherwise stays null.
            List<TemplatePortalInfoContent> list = source.getContentList();
            if ( list != null ) {
                destination.setContentList( new ArrayList<TemplatePortalInfoContent>( list ) );
            }
        }

        return destination;
    }
}
