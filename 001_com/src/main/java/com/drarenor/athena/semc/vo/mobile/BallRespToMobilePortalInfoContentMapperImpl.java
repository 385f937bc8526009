/*
 * Converts a BallResp into a MobilePortalInfoContent by copying eight fields one by one. One
 * overload builds a new content object, and the other writes into a content object the caller
 * passes in and returns it. Both use the same field list, so any newly mapped field must be added
 * to both.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever the mapper interface is required.
 */
@Component
public class BallRespToMobilePortalInfoContentMapperImpl implements BallRespToMobilePortalInfoContentMapper {

    @Override
    public MobilePortalInfoContent convert(BallResp ballResp) {
        // A null source yields null rather than an empty content object.
        if ( ballResp == null ) {
            return null;
        }

        MobilePortalInfoContent mobilePortalInfoContent = new MobilePortalInfoContent();
        mobilePortalInfoContent.setCreateUserId( ballResp.getCreateUserId() );
        mobilePortalInfoContent.setIconType( ballResp.getIconType() );
        mobilePortalInfoContent.setContentIcon( ballResp.getContentIcon() );
        mobilePortalInfoContent.setIconUrl( ballResp.getIconUrl() );
        mobilePortalInfoContent.setJumpType( ballResp.getJumpType() );
        mobilePortalInfoContent.setJumpTarget( ballResp.getJumpTarget() );
        mobilePortalInfoContent.setBallName( ballResp.getBallName() );
        mobilePortalInfoContent.setCustomApplicationId( ballResp.getCustomApplicationId() );

        return mobilePortalInfoContent;
    }

    /**
     * Updates the given target in place. A null source leaves the target untouched and returns it
     * as is, while a non-null source with a null target throws NullPointerException.
     */
    @Override
    public MobilePortalInfoContent convert(BallResp ballResp, MobilePortalInfoContent mobilePortalInfoContent) {
        if ( ballResp == null ) {
            return mobilePortalInfoContent;
        }

        // Each setter runs unconditionally, so null source fields overwrite existing target values
        // with null.
        mobilePortalInfoContent.setCreateUserId( ballResp.getCreateUserId() );
        mobilePortalInfoContent.setIconType( ballResp.getIconType() );
        mobilePortalInfoContent.setContentIcon( ballResp.getContentIcon() );
        mobilePortalInfoContent.setIconUrl( ballResp.getIconUrl() );
        mobilePortalInfoContent.setJumpType( ballResp.getJumpType() );
        mobilePortalInfoContent.setJumpTarget( ballResp.getJumpTarget() );
        mobilePortalInfoContent.setBallName( ballResp.getBallName() );
        mobilePortalInfoContent.setCustomApplicationId( ballResp.getCustomApplicationId() );

        return mobilePortalInfoContent;
    }
}
