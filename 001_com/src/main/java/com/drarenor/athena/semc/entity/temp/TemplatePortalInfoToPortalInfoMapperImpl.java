/*
 * Builds or updates a portal from a template portal by copying its scalar fields directly and
 * handing the nested content list to the template content mapper. That mapper is held in a field
 * resolved once per instance, and both convert methods use it for the list. The copy-into-target
 * form keeps an existing content list object and refills it, rather than swapping in a new one.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.PortalInfo;
import com.drarenor.athena.semc.entity.portal.PortalInfoContent;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TemplatePortalInfoToPortalInfoMapperImpl implements TemplatePortalInfoToPortalInfoMapper {

    /**
     * Resolved through SpringContextUtils4Msp by bean name and type during field initialisation
     * instead of by injection, so building this bean depends on the content mapper bean being
     * obtainable from the context at that moment.
     */
    private TemplatePortalInfoContentToPortalInfoContentMapper templatePortalInfoContentToPortalInfoContentMapper = (TemplatePortalInfoContentToPortalInfoContentMapper) SpringContextUtils4Msp.getBean("templatePortalInfoContentToPortalInfoContentMapper",
            TemplatePortalInfoContentToPortalInfoContentMapper.class);

    @Override
    public PortalInfo convert(TemplatePortalInfo templatePortalInfo) {
        // A null template gives null, not an empty portal.
        if ( templatePortalInfo == null ) {
            return null;
        }

        PortalInfo portalInfo = new PortalInfo();

        portalInfo.setCreateTime( templatePortalInfo.getCreateTime() );
        portalInfo.setModifyTime( templatePortalInfo.getModifyTime() );
        portalInfo.setCreateUserId( templatePortalInfo.getCreateUserId() );
        portalInfo.setModifyUserId( templatePortalInfo.getModifyUserId() );
        portalInfo.setDelTime( templatePortalInfo.getDelTime() );
        portalInfo.setDelFlag( templatePortalInfo.getDelFlag() );
        portalInfo.setDelUserId( templatePortalInfo.getDelUserId() );
        portalInfo.setId( templatePortalInfo.getId() );
        portalInfo.setTemplateId( templatePortalInfo.getTemplateId() );
        portalInfo.setDefaultFlag( templatePortalInfo.getDefaultFlag() );
        portalInfo.setName( templatePortalInfo.getName() );
        portalInfo.setPortalDesc( templatePortalInfo.getPortalDesc() );
        portalInfo.setMenuTemplateId( templatePortalInfo.getMenuTemplateId() );
        portalInfo.setMenuGeneralFlag( templatePortalInfo.getMenuGeneralFlag() );
        portalInfo.setStatus( templatePortalInfo.getStatus() );
        portalInfo.setPortalContent( templatePortalInfo.getPortalContent() );
        portalInfo.setPortalImgId( templatePortalInfo.getPortalImgId() );
        portalInfo.setTenantId( templatePortalInfo.getTenantId() );
        portalInfo.setCreateUserName( templatePortalInfo.getCreateUserName() );
        portalInfo.setModifyUserName( templatePortalInfo.getModifyUserName() );
        // The list goes through the content mapper's list form of convert, so each element becomes
        // a new PortalInfoContent rather than being shared with the template.
        portalInfo.setContentList( templatePortalInfoContentToPortalInfoContentMapper.convert( templatePortalInfo.getContentList() ) );
        portalInfo.setPortalImgUrl( templatePortalInfo.getPortalImgUrl() );
        portalInfo.setJumpToPage( templatePortalInfo.getJumpToPage() );
        portalInfo.setPromptMsg( templatePortalInfo.getPromptMsg() );

        return portalInfo;
    }

    @Override
    public PortalInfo convert(TemplatePortalInfo source, PortalInfo target) {
        // A null source returns the target unchanged, content list included.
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
        // When the target already has a list, that same list object is cleared and refilled, so
        // anyone holding a reference sees the new contents. For example, a target list [a, b] and
        // one source element c end as that same list holding the converted c. If conversion gives
        // null, the target's list is replaced by null.
        if ( target.getContentList() != null ) {
            List<PortalInfoContent> list = templatePortalInfoContentToPortalInfoContentMapper.convert(  source.getContentList() );
            if ( list != null ) {
                target.getContentList().clear();
                target.getContentList().addAll( list );
            }
            else {
                target.setContentList( null );
            }
        }
        else {
            // With no existing target list, a list is set only when conversion gives a non-null
            // result, so a null source list leaves the target list null.
            List<PortalInfoContent> list = templatePortalInfoContentToPortalInfoContentMapper.convert(  source.getContentList() );
            if ( list != null ) {
                target.setContentList( list );
            }
        }
        target.setPortalImgUrl( source.getPortalImgUrl() );
        target.setJumpToPage( source.getJumpToPage() );
        target.setPromptMsg( source.getPromptMsg() );

        return target;
    }
}
