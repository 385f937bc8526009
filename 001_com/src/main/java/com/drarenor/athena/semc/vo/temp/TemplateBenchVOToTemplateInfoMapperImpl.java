/*
 * Converts a TemplateBenchVO into a TemplateInfo entity by copying each field one at a time, and
 * is registered as a Spring component that implements TemplateBenchVOToTemplateInfoMapper. The
 * one-argument convert builds a new entity, and the two-argument convert writes into an entity the
 * caller supplies. Scalar values are passed through as they are. The sub-tenant and group lists
 * get a new list holding the same elements, so list contents are shared with the source but the
 * list object itself is not.
 */
package com.drarenor.athena.semc.vo.temp;

import com.drarenor.athena.semc.entity.temp.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TemplateBenchVOToTemplateInfoMapperImpl implements TemplateBenchVOToTemplateInfoMapper {

    @Override
    public TemplateInfo convert(TemplateBenchVO source) {
        // A null source yields null rather than an empty entity, so callers must handle a null
        // result.
        if ( source == null ) {
            return null;
        }

        TemplateInfo templateInfo = new TemplateInfo();

        templateInfo.setCreateTime( source.getCreateTime() );
        templateInfo.setModifyTime( source.getModifyTime() );
        templateInfo.setCreateUserId( source.getCreateUserId() );
        templateInfo.setModifyUserId( source.getModifyUserId() );
        templateInfo.setDelTime( source.getDelTime() );
        templateInfo.setDelFlag( source.getDelFlag() );
        templateInfo.setDelUserId( source.getDelUserId() );
        templateInfo.setId( source.getId() );
        templateInfo.setTemplateNo( source.getTemplateNo() );
        templateInfo.setTemplateSort( source.getTemplateSort() );
        templateInfo.setTemplateName( source.getTemplateName() );
        templateInfo.setTemplateDesc( source.getTemplateDesc() );
        templateInfo.setStatus( source.getStatus() );
        templateInfo.setTemplateType( source.getTemplateType() );
        templateInfo.setSubType( source.getSubType() );
        templateInfo.setTenantId( source.getTenantId() );
        templateInfo.setCreateUserName( source.getCreateUserName() );
        templateInfo.setModifyUserName( source.getModifyUserName() );
        // The list is copied into a new ArrayList, so later adds or removes on the VO's list do
        // not reach the entity. A null source list leaves the entity's field unset.
        List<TemplateTenantVO> list = source.getSubTenantList();
        if ( list != null ) {
            templateInfo.setSubTenantList( new ArrayList<TemplateTenantVO>( list ) );
        }
        List<TemplateTenantGroupVO> list1 = source.getGroupList();
        if ( list1 != null ) {
            templateInfo.setGroupList( new ArrayList<TemplateTenantGroupVO>( list1 ) );
        }

        return templateInfo;
    }

    @Override
    public TemplateInfo convert(TemplateBenchVO source, TemplateInfo destination) {
        // A null source returns the destination unchanged. When the source is non-null, the
        // destination must not be null, because its setters are called without a check.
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
        destination.setTemplateNo( source.getTemplateNo() );
        destination.setTemplateSort( source.getTemplateSort() );
        destination.setTemplateName( source.getTemplateName() );
        destination.setTemplateDesc( source.getTemplateDesc() );
        destination.setStatus( source.getStatus() );
        destination.setTemplateType( source.getTemplateType() );
        destination.setSubType( source.getSubType() );
        destination.setTenantId( source.getTenantId() );
        destination.setCreateUserName( source.getCreateUserName() );
        destination.setModifyUserName( source.getModifyUserName() );
        // An existing destination list is kept and refilled in place, so anyone holding that list
        // object sees the new contents. For example, a destination list [a, b] with source [c]
        // becomes the same object holding [c]. A null source list replaces it with null.
        if ( destination.getSubTenantList() != null ) {
            List<TemplateTenantVO> list = source.getSubTenantList();
            if ( list != null ) {
                destination.getSubTenantList().clear();
                destination.getSubTenantList().addAll( list );
            }
            else {
                destination.setSubTenantList( null );
            }
        }
        else {
            // With no destination list, a copy is made only if the source has one. Otherwise the
            // field stays null.
            List<TemplateTenantVO> list = source.getSubTenantList();
            if ( list != null ) {
                destination.setSubTenantList( new ArrayList<TemplateTenantVO>( list ) );
            }
        }
        // The group list follows the same rules as the sub-tenant list: refill in place, null out
        // when the source has none, or create a copy when the destination has none.
        if ( destination.getGroupList() != null ) {
            List<TemplateTenantGroupVO> list1 = source.getGroupList();
            if ( list1 != null ) {
                destination.getGroupList().clear();
                destination.getGroupList().addAll( list1 );
            }
            else {
                destination.setGroupList( null );
            }
        }
        else {
            List<TemplateTenantGroupVO> list1 = source.getGroupList();
            if ( list1 != null ) {
                destination.setGroupList( new ArrayList<TemplateTenantGroupVO>( list1 ) );
            }
        }

        return destination;
    }
}
