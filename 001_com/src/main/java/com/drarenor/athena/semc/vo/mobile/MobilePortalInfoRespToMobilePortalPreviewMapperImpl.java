/*
 * Copies a MobilePortalInfoResp into a MobilePortalPreview, field by field. The content list goes
 * through a separate content mapper fetched by bean name from the Spring context. One convert
 * method builds a new preview. The other writes into a preview the caller supplies and returns
 * that same instance.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreview;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoRespToMobilePortalPreviewMapperImpl implements MobilePortalInfoRespToMobilePortalPreviewMapper {

    /**
     * This lookup runs when the instance is constructed, so the named content mapper bean must
     * already be obtainable from the context at that point.
     */
    private MobilePortalInfoContentRespToMobilePortalInfoContentMapper mobilePortalInfoContentRespToMobilePortalInfoContentMapper = SpringContextUtils4Msp.getBean( "mobilePortalInfoContentRespToMobilePortalInfoContentMapper", MobilePortalInfoContentRespToMobilePortalInfoContentMapper.class );

    @Override
    public MobilePortalPreview convert(MobilePortalInfoResp arg0) {
        // A null source yields null rather than an empty preview.
        if ( arg0 == null ) {
            return null;
        }

        MobilePortalPreview mobilePortalPreview = new MobilePortalPreview();

        mobilePortalPreview.setCreateTime( arg0.getCreateTime() );
        mobilePortalPreview.setModifyTime( arg0.getModifyTime() );
        mobilePortalPreview.setCreateUserId( arg0.getCreateUserId() );
        mobilePortalPreview.setModifyUserId( arg0.getModifyUserId() );
        mobilePortalPreview.setId( arg0.getId() );
        mobilePortalPreview.setDefaultFlag( arg0.getDefaultFlag() );
        mobilePortalPreview.setName( arg0.getName() );
        mobilePortalPreview.setPortalType( arg0.getPortalType() );
        mobilePortalPreview.setTitle( arg0.getTitle() );
        mobilePortalPreview.setBgColor( arg0.getBgColor() );
        mobilePortalPreview.setPortalDesc( arg0.getPortalDesc() );
        mobilePortalPreview.setStatus( arg0.getStatus() );
        mobilePortalPreview.setPortalImgId( arg0.getPortalImgId() );
        mobilePortalPreview.setTenantId( arg0.getTenantId() );
        mobilePortalPreview.setCreateUserName( arg0.getCreateUserName() );
        mobilePortalPreview.setModifyUserName( arg0.getModifyUserName() );
        // The whole list is converted in one call, and whatever the content mapper returns,
        // including null, is stored as is.
        mobilePortalPreview.setContentList( mobilePortalInfoContentRespToMobilePortalInfoContentMapper.convert( arg0.getContentList() ) );

        return mobilePortalPreview;
    }

    @Override
    public MobilePortalPreview convert(MobilePortalInfoResp arg0, MobilePortalPreview arg1) {
        if ( arg0 == null ) {
            // A null source leaves the target untouched, even if the target is itself null.
            return arg1;
        }

        // With a non-null source, the target must be non-null, because its setters are called
        // directly.
        arg1.setCreateTime( arg0.getCreateTime() );
        arg1.setModifyTime( arg0.getModifyTime() );
        arg1.setCreateUserId( arg0.getCreateUserId() );
        arg1.setModifyUserId( arg0.getModifyUserId() );
        arg1.setId( arg0.getId() );
        arg1.setDefaultFlag( arg0.getDefaultFlag() );
        arg1.setName( arg0.getName() );
        arg1.setPortalType( arg0.getPortalType() );
        arg1.setTitle( arg0.getTitle() );
        arg1.setBgColor( arg0.getBgColor() );
        arg1.setPortalDesc( arg0.getPortalDesc() );
        arg1.setStatus( arg0.getStatus() );
        arg1.setPortalImgId( arg0.getPortalImgId() );
        arg1.setTenantId( arg0.getTenantId() );
        arg1.setCreateUserName( arg0.getCreateUserName() );
        arg1.setModifyUserName( arg0.getModifyUserName() );
        // An existing target list is refilled in place rather than replaced, so other holders of
        // that list see the new contents. If conversion yields null, the target's list is set to
        // null instead.
        if ( arg1.getContentList() != null ) {
            List<MobilePortalInfoContent> list = mobilePortalInfoContentRespToMobilePortalInfoContentMapper.convert( arg0.getContentList() );
            if ( list != null ) {
                // Clearing before adding makes the result match the converted list exactly. For
                // example, a target list of 3 items and a converted list of 2 items ends with just
                // those 2.
                arg1.getContentList().clear();
                arg1.getContentList().addAll( list );
            }
            else {
                arg1.setContentList( null );
            }
        }
        else {
            List<MobilePortalInfoContent> list = mobilePortalInfoContentRespToMobilePortalInfoContentMapper.convert( arg0.getContentList() );
            // When the target has no list and conversion gives null, nothing is set, so the list
            // stays null.
            if ( list != null ) {
                arg1.setContentList( list );
            }
        }

        return arg1;
    }

}
