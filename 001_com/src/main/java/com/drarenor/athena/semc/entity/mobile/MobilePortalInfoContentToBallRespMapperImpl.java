/*
 * Spring bean that builds a BallResp from a MobilePortalInfoContent by copying eight fields: the
 * ball name, jump type and target, the three icon fields, the custom application id and the
 * creator id.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.BallResp;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoContentToBallRespMapperImpl implements MobilePortalInfoContentToBallRespMapper {

    @Override
    public BallResp convert(MobilePortalInfoContent source) {
        // A null source yields null rather than an empty BallResp.
        if ( source == null ) {
            return null;
        }

        BallResp ballResp = new BallResp();

        // Content-level fields such as contentId, contentType and ballList are not copied, so a
        // BallResp never holds nested balls.
        ballResp.setBallName( source.getBallName() );
        ballResp.setJumpType( source.getJumpType() );
        ballResp.setJumpTarget( source.getJumpTarget() );
        ballResp.setContentIcon( source.getContentIcon() );
        ballResp.setIconType( source.getIconType() );
        ballResp.setIconUrl( source.getIconUrl() );
        ballResp.setCustomApplicationId( source.getCustomApplicationId() );
        ballResp.setCreateUserId( source.getCreateUserId() );

        return ballResp;
    }

    @Override
    public BallResp convert(MobilePortalInfoContent source, BallResp target) {
        // With a null source the target is returned as it is, and otherwise all eight fields are
        // overwritten, so nulls in the source clear the target's values.
        if ( source == null ) {
            return target;
        }

        target.setBallName( source.getBallName() );
        target.setJumpType( source.getJumpType() );
        target.setJumpTarget( source.getJumpTarget() );
        target.setContentIcon( source.getContentIcon() );
        target.setIconType( source.getIconType() );
        target.setIconUrl( source.getIconUrl() );
        target.setCustomApplicationId( source.getCustomApplicationId() );
        target.setCreateUserId( source.getCreateUserId() );

        return target;
    }
}
