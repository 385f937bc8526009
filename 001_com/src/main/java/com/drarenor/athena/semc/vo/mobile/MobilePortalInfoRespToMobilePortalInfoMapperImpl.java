/*
 * Turns a MobilePortalInfoResp into a MobilePortalInfo entity, either as a new object or by
 * overwriting an existing one. Scalar properties are copied one by one. The content list is
 * delegated to a content mapper fetched from the Spring context by bean name. The two convert
 * methods differ in how they treat a null source and an existing target list.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoRespToMobilePortalInfoMapperImpl implements MobilePortalInfoRespToMobilePortalInfoMapper {

    /**
     * Fetched by bean name when this object is built rather than injected, so a renamed content
     * mapper bean breaks construction.
     */
    private MobilePortalInfoContentRespToMobilePortalInfoContentMapper mobilePortalInfoContentRespToMobilePortalInfoContentMapper = SpringContextUtils4Msp.getBean( "mobilePortalInfoContentRespToMobilePortalInfoContentMapper", MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class );

    @Override
    public MobilePortalInfo convert(MobilePortalInfoResp source) {
        // A null source gives null, not an empty entity.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfo mobilePortalInfo = new MobilePortalInfo();

        mobilePortalInfo.setCreateTime( source.getCreateTime() );
        mobilePortalInfo.setModifyTime( source.getModifyTime() );
        mobilePortalInfo.setCreateUserId( source.getCreateUserId() );
        mobilePortalInfo.setModifyUserId( source.getModifyUserId() );
        mobilePortalInfo.setId( source.getId() );
        mobilePortalInfo.setDefaultFlag( source.getDefaultFlag() );
        mobilePortalInfo.setPortalType( source.getPortalType() );
        mobilePortalInfo.setTitle( source.getTitle() );
        mobilePortalInfo.setBgColor( source.getBgColor() );
        mobilePortalInfo.setName( source.getName() );
        mobilePortalInfo.setPortalContent( source.getPortalContent() );
        mobilePortalInfo.setPortalDesc( source.getPortalDesc() );
        mobilePortalInfo.setStatus( source.getStatus() );
        mobilePortalInfo.setPortalImgId( source.getPortalImgId() );
        mobilePortalInfo.setTenantId( source.getTenantId() );
        mobilePortalInfo.setCreateUserName( source.getCreateUserName() );
        mobilePortalInfo.setModifyUserName( source.getModifyUserName() );
        // The content mapper converts the whole list at once.
        mobilePortalInfo.setContentList( mobilePortalInfoContentRespToMobilePortalInfoContentMapper.convert( source.getContentList() ) );

        return mobilePortalInfo;
    }

    @Override
    public MobilePortalInfo convert(MobilePortalInfoResp source, MobilePortalInfo target) {
        // A null source leaves the target unchanged and returns it as passed.
        if ( source == null ) {
            return target;
        }

        // Every value is written unconditionally, so a null in the source clears the target's
        // value: a null title sets the target title to null.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setId( source.getId() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setPortalType( source.getPortalType() );
        target.setTitle( source.getTitle() );
        target.setBgColor( source.getBgColor() );
        target.setName( source.getName() );
        target.setPortalContent( source.getPortalContent() );
        target.setPortalDesc( source.getPortalDesc() );
        target.setStatus( source.getStatus() );
        target.setPortalImgId( source.getPortalImgId() );
        target.setTenantId( source.getTenantId() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setModifyUserName( source.getModifyUserName() );
        // An existing list object is kept and refilled, so anyone holding that reference sees the
        // new contents. Example: a target list [a, b] and a one-entry source list leave that same
        // list holding just the one converted entry.
        if ( target.getContentList() != null ) {
            List<MobilePortalInfoContent> list = mobilePortalInfoContentRespToMobilePortalInfoContentMapper.convert( source.getContentList() );
            if ( list != null ) {
                target.getContentList().clear();
                target.getContentList().addAll( list );
            }
            else {
                // If the converted list is null, the target loses its list entirely.
                target.setContentList( null );
            }
        }
        else {
            // With no list on the target, a null result is skipped and the target list stays null.
            List<MobilePortalInfoContent> list = mobilePortalInfoContentRespToMobilePortalInfoContentMapper.convert( source.getContentList() );
            if ( list != null ) {
                target.setContentList( list );
            }
        }

        return target;
    }
}
