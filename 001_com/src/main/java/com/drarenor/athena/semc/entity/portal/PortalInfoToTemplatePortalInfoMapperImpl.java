/*
 * Copies each PortalInfo field into a TemplatePortalInfo, either building a new one or overwriting
 * a caller-supplied target. Audit, identity, naming, status, image and prompt fields are assigned
 * straight from the source getters. The content list is the only value passed through another
 * mapper, and that mapper is looked up from the Spring context when this component is created. In
 * the into-target variant an existing content list object is reused, so other holders of that list
 * see the new contents.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContent;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PortalInfoToTemplatePortalInfoMapperImpl implements PortalInfoToTemplatePortalInfoMapper {

    /**
     * Fetched by bean name and type through a static context helper during field initialization.
     * The Spring context must already be able to supply that bean when this component is
     * constructed. The field is not reassigned anywhere in this class.
     */
    private PortalInfoContentToTemplatePortalInfoContentMapper portalInfoContentToTemplatePortalInfoContentMapper = ((PortalInfoContentToTemplatePortalInfoContentMapper) SpringContextUtils4Msp.getBean("portalInfoContentToTemplatePortalInfoContentMapper",PortalInfoContentToTemplatePortalInfoContentMapper.class));

    @Override
    public TemplatePortalInfo convert(PortalInfo source) {
        // A null source gives null, not an empty template.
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
        templatePortalInfo.setMenuGeneralFlag( source.getMenuGeneralFlag() );
        templatePortalInfo.setStatus( source.getStatus() );
        templatePortalInfo.setPortalContent( source.getPortalContent() );
        templatePortalInfo.setPortalImgId( source.getPortalImgId() );
        templatePortalInfo.setTenantId( source.getTenantId() );
        templatePortalInfo.setCreateUserName( source.getCreateUserName() );
        templatePortalInfo.setModifyUserName( source.getModifyUserName() );
        // The content list is converted to a List<TemplatePortalInfoContent> by the content mapper
        // instead of being assigned directly.
        templatePortalInfo.setContentList( portalInfoContentToTemplatePortalInfoContentMapper.convert( source.getContentList() ) );
        templatePortalInfo.setPortalImgUrl( source.getPortalImgUrl() );
        templatePortalInfo.setJumpToPage( source.getJumpToPage() );
        templatePortalInfo.setPromptMsg( source.getPromptMsg() );

        return templatePortalInfo;
    }

    @Override
    public TemplatePortalInfo convert(PortalInfo source, TemplatePortalInfo target) {
        // A null source returns the target as given, even if the target is null. For any other
        // source the target must be non-null.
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
        // When the target already has a content list, that same list instance is cleared and
        // refilled. For example, a target holding [a, b] with a source that maps to [c] ends up
        // with the same list object holding [c]. If the mapper returns null, the target's list is
        // replaced with null instead.
        if ( target.getContentList() != null ) {
            List<TemplatePortalInfoContent> list = portalInfoContentToTemplatePortalInfoContentMapper.convert( source.getContentList() );
            if ( list != null ) {
                target.getContentList().clear();
                target.getContentList().addAll( list );
            }
            else {
                target.setContentList( null );
            }
        }
        else {
            // With no existing list, the mapped list is set only when it is non-null, so a null
            // result leaves the target's content list null.
            List<TemplatePortalInfoContent> list = portalInfoContentToTemplatePortalInfoContentMapper.convert( source.getContentList() );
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
