/*
 * Copies the fields of a template portal content record onto a portal content record, either into
 * a fresh object or into one the caller passes in. Both methods set the same eighteen properties
 * one by one, so the two outputs match field for field. Only these eighteen properties are carried
 * over; anything else on the target keeps its default or existing value.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.PortalInfoContent;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so other mappers can fetch it from the context by its default bean
 * name, which is the name the portal mapper looks up.
 */
@Component
public class TemplatePortalInfoContentToPortalInfoContentMapperImpl implements TemplatePortalInfoContentToPortalInfoContentMapper {

    @Override
    public PortalInfoContent convert(TemplatePortalInfoContent templatePortalInfoContent) {
        // A null source yields null rather than an empty object.
        if ( templatePortalInfoContent == null ) {
            return null;
        }

        PortalInfoContent portalInfoContent = new PortalInfoContent();

        portalInfoContent.setCreateTime( templatePortalInfoContent.getCreateTime() );
        portalInfoContent.setModifyTime( templatePortalInfoContent.getModifyTime() );
        portalInfoContent.setCreateUserId( templatePortalInfoContent.getCreateUserId() );
        portalInfoContent.setModifyUserId( templatePortalInfoContent.getModifyUserId() );
        portalInfoContent.setDelTime( templatePortalInfoContent.getDelTime() );
        portalInfoContent.setDelFlag( templatePortalInfoContent.getDelFlag() );
        portalInfoContent.setDelUserId( templatePortalInfoContent.getDelUserId() );
        // The id is copied as well, so the new record carries the template record's primary key.
        portalInfoContent.setId( templatePortalInfoContent.getId() );
        portalInfoContent.setPortalId( templatePortalInfoContent.getPortalId() );
        portalInfoContent.setContentId( templatePortalInfoContent.getContentId() );
        portalInfoContent.setContentType( templatePortalInfoContent.getContentType() );
        portalInfoContent.setContentName( templatePortalInfoContent.getContentName() );
        portalInfoContent.setTenantId( templatePortalInfoContent.getTenantId() );
        portalInfoContent.setContentUuid( templatePortalInfoContent.getContentUuid() );
        portalInfoContent.setIsNameShow( templatePortalInfoContent.getIsNameShow() );
        portalInfoContent.setDataType( templatePortalInfoContent.getDataType() );
        portalInfoContent.setClassicsIcon( templatePortalInfoContent.getClassicsIcon() );
        portalInfoContent.setDataCategory( templatePortalInfoContent.getDataCategory() );

        return portalInfoContent;
    }

    @Override
    public PortalInfoContent convert(TemplatePortalInfoContent source, PortalInfoContent target) {
        // A null source leaves the target untouched and returns it as given, even when the target
        // itself is null.
        if ( source == null ) {
            return target;
        }

        // With a non-null source the target must be non-null, or this first setter throws
        // NullPointerException; every listed field is overwritten, nulls included.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setDelTime( source.getDelTime() );
        target.setDelFlag( source.getDelFlag() );
        target.setDelUserId( source.getDelUserId() );
        target.setId( source.getId() );
        target.setPortalId( source.getPortalId() );
        target.setContentId( source.getContentId() );
        target.setContentType( source.getContentType() );
        target.setContentName( source.getContentName() );
        target.setTenantId( source.getTenantId() );
        target.setContentUuid( source.getContentUuid() );
        target.setIsNameShow( source.getIsNameShow() );
        target.setDataType( source.getDataType() );
        target.setClassicsIcon( source.getClassicsIcon() );
        target.setDataCategory( source.getDataCategory() );

        return target;
    }
}
