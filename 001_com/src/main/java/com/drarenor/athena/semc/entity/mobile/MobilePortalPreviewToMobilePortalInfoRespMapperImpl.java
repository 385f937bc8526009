/*
 * Maps a MobilePortalPreview onto a MobilePortalInfoResp, either into a new response or into an
 * existing one. Both convert methods copy the same sixteen scalar fields one to one. They hand the
 * nested content list to a separate content mapper, which this bean fetches from the Spring
 * context. The two-argument form refills the target's own list object when it already has one, so
 * code holding that list reference sees the new contents.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoResp;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalPreviewToMobilePortalInfoRespMapperImpl implements MobilePortalPreviewToMobilePortalInfoRespMapper {

    /**
     * Looked up once by bean name and type when this component is created, then shared by both
     * convert methods for every content-list conversion.
     */
    private MobilePortalInfoContentToMobilePortalInfoContentRespMapper mobilePortalInfoContentToMobilePortalInfoContentRespMapper = (MobilePortalInfoContentToMobilePortalInfoContentRespMapper) SpringContextUtils4Msp.getBean( "mobilePortalInfoContentToMobilePortalInfoContentRespMapper",
            MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class );

    @Override
    public MobilePortalInfoResp convert(MobilePortalPreview source) {
        // A null source yields null, not an empty response.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfoResp mobilePortalInfoResp = new MobilePortalInfoResp();

        mobilePortalInfoResp.setId( source.getId() );
        mobilePortalInfoResp.setDefaultFlag( source.getDefaultFlag() );
        mobilePortalInfoResp.setPortalType( source.getPortalType() );
        mobilePortalInfoResp.setTitle( source.getTitle() );
        mobilePortalInfoResp.setBgColor( source.getBgColor() );
        mobilePortalInfoResp.setName( source.getName() );
        mobilePortalInfoResp.setPortalDesc( source.getPortalDesc() );
        mobilePortalInfoResp.setStatus( source.getStatus() );
        mobilePortalInfoResp.setPortalImgId( source.getPortalImgId() );
        mobilePortalInfoResp.setTenantId( source.getTenantId() );
        mobilePortalInfoResp.setModifyUserId( source.getModifyUserId() );
        mobilePortalInfoResp.setCreateTime( source.getCreateTime() );
        mobilePortalInfoResp.setModifyTime( source.getModifyTime() );
        mobilePortalInfoResp.setCreateUserId( source.getCreateUserId() );
        mobilePortalInfoResp.setCreateUserName( source.getCreateUserName() );
        mobilePortalInfoResp.setModifyUserName( source.getModifyUserName() );
        // The whole content list is passed to the content mapper, so what lands here for a null
        // source list depends on that mapper.
        mobilePortalInfoResp.setContentList( mobilePortalInfoContentToMobilePortalInfoContentRespMapper.convert( source.getContentList() ) );

        return mobilePortalInfoResp;
    }

    @Override
    public MobilePortalInfoResp convert(MobilePortalPreview source, MobilePortalInfoResp target) {
        // With a null source the target comes back unchanged; with a non-null source a null target
        // throws NullPointerException at the first setter.
        if ( source == null ) {
            return target ;
        }

        target.setId( source.getId() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setPortalType( source.getPortalType() );
        target.setTitle( source.getTitle() );
        target.setBgColor( source.getBgColor() );
        target.setName( source.getName() );
        target.setPortalDesc( source.getPortalDesc() );
        target.setStatus( source.getStatus() );
        target.setPortalImgId( source.getPortalImgId() );
        target.setTenantId( source.getTenantId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setModifyUserName( source.getModifyUserName() );


        // An existing target list is emptied and refilled in place rather than replaced, so its
        // identity survives the update; if the mapper returns null, the target's list is set to
        // null instead.
        if ( target.getContentList() != null ) {
            List<MobilePortalInfoContentResp> list = mobilePortalInfoContentToMobilePortalInfoContentRespMapper.convert( source.getContentList() );
            if ( list != null ) {
                target.getContentList().clear();
                target.getContentList().addAll( list );
            }
            else {
                target.setContentList( null );
            }
        }
        else {
            // When the target has no list yet, a non-null mapping result is assigned directly and
            // a null result leaves the list null.
            List<MobilePortalInfoContentResp> list = mobilePortalInfoContentToMobilePortalInfoContentRespMapper.convert( source.getContentList() );
            if ( list != null ) {
                target.setContentList( list );
            }
        }


        return target;
    }
}
