/*
 * Copies a Label's audit, deletion and display fields into a LabelResp, either into a new object
 * or into one the caller supplies, and is registered as a Spring component for the
 * LabelToLabelRespMapper interface. Both convert methods copy the same fifteen properties in the
 * same order, and they differ only in where the result lives and in what a null source returns.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelResp;

import org.springframework.stereotype.Component;

@Component
public class LabelToLabelRespMapperImpl implements LabelToLabelRespMapper {

    @Override
    public LabelResp convert(Label source) {
        // A null source gives null rather than an empty LabelResp, so callers must check the
        // result.
        if ( source == null ) {
            return null;
        }

        LabelResp labelResp = new LabelResp();

        // A property added to Label or LabelResp is carried over only if a setter line is added
        // here and in the two-argument overload as well.
        labelResp.setCreateTime( source.getCreateTime() );
        labelResp.setModifyTime( source.getModifyTime() );
        labelResp.setCreateUserId( source.getCreateUserId() );
        labelResp.setModifyUserId( source.getModifyUserId() );
        labelResp.setDelTime( source.getDelTime() );
        labelResp.setDelFlag( source.getDelFlag() );
        labelResp.setDelUserId( source.getDelUserId() );
        labelResp.setId( source.getId() );
        labelResp.setSystemFlag( source.getSystemFlag() );
        labelResp.setLabelKey( source.getLabelKey() );
        labelResp.setLabelName( source.getLabelName() );
        labelResp.setInPicUrl( source.getInPicUrl() );
        labelResp.setOutPicUrl( source.getOutPicUrl() );
        labelResp.setSubTitle( source.getSubTitle() );
        labelResp.setValidStatus( source.getValidStatus() );

        return labelResp;
    }

    @Override
    public LabelResp convert(Label source, LabelResp target) {
        // With a null source the given target comes back unchanged, even if it is itself null.
        if ( source == null ) {
            return target;
        }

        // The target must be non-null here because its setters are called directly; each listed
        // field is overwritten, including with null values from source.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setDelTime( source.getDelTime() );
        target.setDelFlag( source.getDelFlag() );
        target.setDelUserId( source.getDelUserId() );
        target.setId( source.getId() );
        target.setSystemFlag( source.getSystemFlag() );
        target.setLabelKey( source.getLabelKey() );
        target.setLabelName( source.getLabelName() );
        target.setInPicUrl( source.getInPicUrl() );
        target.setOutPicUrl( source.getOutPicUrl() );
        target.setSubTitle( source.getSubTitle() );
        target.setValidStatus( source.getValidStatus() );

        return target;
    }
}
