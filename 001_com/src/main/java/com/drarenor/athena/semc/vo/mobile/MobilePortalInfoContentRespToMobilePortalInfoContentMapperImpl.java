/*
 * Copies a MobilePortalInfoContentResp into a MobilePortalInfoContent, either into a new entity or
 * into one the caller passes in. Plain fields are copied by reference, while the nested ball list
 * is handed to a ball mapper fetched from the Spring context. That ball mapper is looked up once,
 * when this component is built, and both convert methods share it.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoContentRespToMobilePortalInfoContentMapperImpl implements MobilePortalInfoContentRespToMobilePortalInfoContentMapper {

   /**
    * Looked up by bean name and type when the field is initialised, so that bean must already be
    * registered in the context when this component is created.
    */
   private  BallRespToMobilePortalInfoContentMapper ballRespToMobilePortalInfoContentMapper =
           (BallRespToMobilePortalInfoContentMapper) SpringContextUtils4Msp.getBean("ballRespToMobilePortalInfoContentMapper", BallRespToMobilePortalInfoContentMapper.class);

    @Override
    public MobilePortalInfoContent convert(MobilePortalInfoContentResp source) {
        // A null response yields null, not an empty entity.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfoContent mobilePortalInfoContent = new MobilePortalInfoContent();

        mobilePortalInfoContent.setParentId( source.getParentId() );
        mobilePortalInfoContent.setContentUuid( source.getContentUuid() );
        mobilePortalInfoContent.setContentId( source.getContentId() );
        mobilePortalInfoContent.setContentType( source.getContentType() );
        mobilePortalInfoContent.setContentName( source.getContentName() );
        mobilePortalInfoContent.setContentIcon( source.getContentIcon() );
        mobilePortalInfoContent.setContentAttr( source.getContentAttr() );
        mobilePortalInfoContent.setJumpType( source.getJumpType() );
        mobilePortalInfoContent.setJumpTarget( source.getJumpTarget() );
        mobilePortalInfoContent.setIsNameShow( source.getIsNameShow() );
        mobilePortalInfoContent.setInteractionType( source.getInteractionType() );
        mobilePortalInfoContent.setCustomType( source.getCustomType() );
        mobilePortalInfoContent.setColumnNum( source.getColumnNum() );
        mobilePortalInfoContent.setLineNum( source.getLineNum() );
        // Ball entries are run through the ball mapper so each child gets the entity type, not the
        // response type.
        mobilePortalInfoContent.setBallList( ballRespToMobilePortalInfoContentMapper.convert( source.getBallList() ) );
        mobilePortalInfoContent.setNewsInfo( source.getNewsInfo() );
        mobilePortalInfoContent.setCarouselInfo( source.getCarouselInfo() );
        mobilePortalInfoContent.setTitleInfo( source.getTitleInfo() );
        mobilePortalInfoContent.setDividerInfo( source.getDividerInfo() );
        mobilePortalInfoContent.setImageCompInfo( source.getImageCompInfo() );
        mobilePortalInfoContent.setBusinessCompInfo( source.getBusinessCompInfo() );

        return mobilePortalInfoContent;
    }

    @Override
    public MobilePortalInfoContent convert(MobilePortalInfoContentResp source, MobilePortalInfoContent target) {
        // With no source, the given target comes back untouched and no field is cleared.
        if ( source == null ) {
            return target;
        }

        // Every field below is overwritten, including with null, so a partial response wipes
        // values the target already had.
        target.setParentId( source.getParentId() );
        target.setContentUuid( source.getContentUuid() );
        target.setContentId( source.getContentId() );
        target.setContentType( source.getContentType() );
        target.setContentName( source.getContentName() );
        target.setContentIcon( source.getContentIcon() );
        target.setContentAttr( source.getContentAttr() );
        target.setJumpType( source.getJumpType() );
        target.setJumpTarget( source.getJumpTarget() );
        target.setIsNameShow( source.getIsNameShow() );
        target.setInteractionType( source.getInteractionType() );
        target.setCustomType( source.getCustomType() );
        target.setColumnNum( source.getColumnNum() );
        target.setLineNum( source.getLineNum() );
        // An existing target list is refilled in place, so code holding that list instance sees
        // the new entries. For example, a target list [a, b] and a converted source list [c] leave
        // the same list object holding [c].
        if ( target.getBallList() != null ) {
            List<MobilePortalInfoContent> list2 = ballRespToMobilePortalInfoContentMapper.convert( source.getBallList() );
            if ( list2 != null ) {
                target.getBallList().clear();
                target.getBallList().addAll( list2 );
            }
            else {
                // A null conversion result drops the target's existing list rather than leaving
                // old entries in it.
                target.setBallList( null );
            }
        }
        else {
            List<MobilePortalInfoContent> list2 = ballRespToMobilePortalInfoContentMapper.convert( source.getBallList() );
            // When the target had no list, a null result is simply not set, so the field stays
            // null.
            if ( list2 != null ) {
                target.setBallList( list2 );
            }
        }
        // Info objects after the ball list are assigned by reference, so target and source share
        // them afterwards.
        target.setNewsInfo( source.getNewsInfo() );
        target.setCarouselInfo( source.getCarouselInfo() );
        target.setTitleInfo( source.getTitleInfo() );
        target.setDividerInfo( source.getDividerInfo() );
        target.setImageCompInfo( source.getImageCompInfo() );
        target.setBusinessCompInfo( source.getBusinessCompInfo() );

        return target;
    }
}
