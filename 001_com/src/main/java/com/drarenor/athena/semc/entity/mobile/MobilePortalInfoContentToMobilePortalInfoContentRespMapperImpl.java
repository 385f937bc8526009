/*
 * Spring bean that converts a MobilePortalInfoContent into a MobilePortalInfoContentResp. It
 * copies the scalar and component-info fields directly and hands the nested ball list to the
 * MobilePortalInfoContentToBallRespMapper bean. The one-argument form always builds a fresh
 * response. The two-argument form writes into a target owned by the caller, and when that target
 * already has a ball list it reuses the same list object.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.BallResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentResp;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoContentToMobilePortalInfoContentRespMapperImpl implements MobilePortalInfoContentToMobilePortalInfoContentRespMapper {

    /**
     * The ball mapper is looked up by bean name through SpringContextUtils4Msp while the field is
     * initialised, that is during construction of this object, and is not injected afterwards.
     */
    private MobilePortalInfoContentToBallRespMapper mobilePortalInfoContentToBallRespMapper = SpringContextUtils4Msp.getBean("mobilePortalInfoContentToBallRespMapper", MobilePortalInfoContentToBallRespMapper.class);

    @Override
    public MobilePortalInfoContentResp convert(MobilePortalInfoContent source) {
        // A null source yields null.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfoContentResp mobilePortalInfoContentResp = new MobilePortalInfoContentResp();

        mobilePortalInfoContentResp.setContentId( source.getContentId() );
        mobilePortalInfoContentResp.setContentType( source.getContentType() );
        mobilePortalInfoContentResp.setParentId( source.getParentId() );
        mobilePortalInfoContentResp.setContentName( source.getContentName() );
        mobilePortalInfoContentResp.setContentIcon( source.getContentIcon() );
        mobilePortalInfoContentResp.setContentUuid( source.getContentUuid() );
        mobilePortalInfoContentResp.setJumpType( source.getJumpType() );
        mobilePortalInfoContentResp.setJumpTarget( source.getJumpTarget() );
        mobilePortalInfoContentResp.setIsNameShow( source.getIsNameShow() );
        mobilePortalInfoContentResp.setInteractionType( source.getInteractionType() );
        mobilePortalInfoContentResp.setCustomType( source.getCustomType() );
        mobilePortalInfoContentResp.setColumnNum( source.getColumnNum() );
        mobilePortalInfoContentResp.setLineNum( source.getLineNum() );
        // The list overload comes from BaseMapper and applies the per-element BallResp copy, so
        // each ball keeps only its ball-level fields. The component info fields below are assigned
        // with the same values and no mapper.
        mobilePortalInfoContentResp.setBallList( mobilePortalInfoContentToBallRespMapper.convert( source.getBallList() ) );
        mobilePortalInfoContentResp.setContentAttr( source.getContentAttr() );
        mobilePortalInfoContentResp.setNewsInfo( source.getNewsInfo() );
        mobilePortalInfoContentResp.setCarouselInfo( source.getCarouselInfo() );
        mobilePortalInfoContentResp.setTitleInfo( source.getTitleInfo() );
        mobilePortalInfoContentResp.setDividerInfo( source.getDividerInfo() );
        mobilePortalInfoContentResp.setImageCompInfo( source.getImageCompInfo() );
        mobilePortalInfoContentResp.setBusinessCompInfo( source.getBusinessCompInfo() );

        return mobilePortalInfoContentResp;
    }

    @Override
    public MobilePortalInfoContentResp convert(MobilePortalInfoContent source, MobilePortalInfoContentResp target) {
        // A null source returns the target untouched, including its ball list.
        if ( source == null ) {
            return target;
        }

        target.setContentId( source.getContentId() );
        target.setContentType( source.getContentType() );
        target.setParentId( source.getParentId() );
        target.setContentName( source.getContentName() );
        target.setContentIcon( source.getContentIcon() );
        target.setContentUuid( source.getContentUuid() );
        target.setJumpType( source.getJumpType() );
        target.setJumpTarget( source.getJumpTarget() );
        target.setIsNameShow( source.getIsNameShow() );
        target.setInteractionType( source.getInteractionType() );
        target.setCustomType( source.getCustomType() );
        target.setColumnNum( source.getColumnNum() );
        target.setLineNum( source.getLineNum() );
        // When the target already has a ball list, its contents are replaced in place, so any
        // holder of that list sees the new balls. The list must be modifiable for clear and addAll
        // to work. For example, a target list [a, b] with two source balls becomes [x, y] in the
        // same list object.
        if ( target.getBallList() != null ) {
            List<BallResp> list = mobilePortalInfoContentToBallRespMapper.convert( source.getBallList() );
            if ( list != null ) {
                target.getBallList().clear();
                target.getBallList().addAll( list );
            }
            else {
                // If the conversion yields null, the existing list is dropped and set to null
                // instead of being emptied.
                target.setBallList( null );
            }
        }
        else {
            // With no existing list, the converted list is set only when it is non-null, so a null
            // result leaves the target's ball list null.
            List<BallResp> list = mobilePortalInfoContentToBallRespMapper.convert( source.getBallList() );
            if ( list != null ) {
                target.setBallList( list );
            }
        }
        // The remaining component fields are assigned directly and replace the target's values
        // even when they are null.
        target.setContentAttr( source.getContentAttr() );
        target.setNewsInfo( source.getNewsInfo() );
        target.setCarouselInfo( source.getCarouselInfo() );
        target.setTitleInfo( source.getTitleInfo() );
        target.setDividerInfo( source.getDividerInfo() );
        target.setImageCompInfo( source.getImageCompInfo() );
        target.setBusinessCompInfo( source.getBusinessCompInfo() );

        return target;
    }
}
