/*
 * Spring bean that copies a PortalInfoContent into a TemplatePortalInfoContent field by field:
 * first the audit and deletion fields inherited from BaseEntity, then the id, portal, content,
 * tenant and display fields, and last the non-column fields classicsIcon and dataCategory. Both
 * overloads copy the same set of fields, and neither copies contentAttr, carouselInfo, name or
 * webLinkUrl.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContent;

import org.springframework.stereotype.Component;

@Component
public class PortalInfoContentToTemplatePortalInfoContentMapperImpl implements PortalInfoContentToTemplatePortalInfoContentMapper {

    @Override
    public TemplatePortalInfoContent convert(PortalInfoContent source) {
        // A null source gives null rather than an empty template.
        if ( source == null ) {
            return null;
        }

        TemplatePortalInfoContent templatePortalInfoContent = new TemplatePortalInfoContent();

        // The creation, modification and soft-delete markers move across unchanged, so the
        // template keeps the source row's audit history.
        templatePortalInfoContent.setCreateTime( source.getCreateTime() );
        templatePortalInfoContent.setModifyTime( source.getModifyTime() );
        templatePortalInfoContent.setCreateUserId( source.getCreateUserId() );
        templatePortalInfoContent.setModifyUserId( source.getModifyUserId() );
        templatePortalInfoContent.setDelTime( source.getDelTime() );
        templatePortalInfoContent.setDelFlag( source.getDelFlag() );
        templatePortalInfoContent.setDelUserId( source.getDelUserId() );
        // The primary key is carried over as well, so the result holds the same id as the content
        // row.
        templatePortalInfoContent.setId( source.getId() );
        templatePortalInfoContent.setPortalId( source.getPortalId() );
        templatePortalInfoContent.setContentId( source.getContentId() );
        templatePortalInfoContent.setContentType( source.getContentType() );
        templatePortalInfoContent.setContentName( source.getContentName() );
        templatePortalInfoContent.setTenantId( source.getTenantId() );
        templatePortalInfoContent.setContentUuid( source.getContentUuid() );
        templatePortalInfoContent.setIsNameShow( source.getIsNameShow() );
        templatePortalInfoContent.setDataType( source.getDataType() );
        // These two are not stored on PortalInfoContent, so they hold whatever the caller set
        // after loading, or null if nothing was set.
        templatePortalInfoContent.setClassicsIcon( source.getClassicsIcon() );
        templatePortalInfoContent.setDataCategory( source.getDataCategory() );

        return templatePortalInfoContent;
    }

    @Override
    public TemplatePortalInfoContent convert(PortalInfoContent source, TemplatePortalInfoContent target) {
        // A null source returns the target unchanged; a non-null source needs a non-null target,
        // or the first setter throws.
        if ( source == null ) {
            return target;
        }

        // Every copied field overwrites the target, nulls included: a null createTime in the
        // source clears a createTime already set on the target.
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
