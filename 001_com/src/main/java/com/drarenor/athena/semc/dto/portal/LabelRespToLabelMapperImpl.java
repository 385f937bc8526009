/*
 * Copies a LabelResp onto a Label field by field, either into a new Label or into one the caller
 * supplies. Both methods copy the same set: the audit and deletion fields from the base entity,
 * then id and the label's own fields.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.Label;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever LabelRespToLabelMapper is required.
 */
@Component
public class LabelRespToLabelMapperImpl implements LabelRespToLabelMapper {

    @Override
    public Label convert(LabelResp source) {
        // A null source yields null rather than an empty Label.
        if ( source == null ) {
            return null;
        }

        Label label = new Label();

        label.setCreateTime( source.getCreateTime() );
        label.setModifyTime( source.getModifyTime() );
        label.setCreateUserId( source.getCreateUserId() );
        label.setModifyUserId( source.getModifyUserId() );
        label.setDelTime( source.getDelTime() );
        label.setDelFlag( source.getDelFlag() );
        label.setDelUserId( source.getDelUserId() );
        label.setId( source.getId() );
        label.setSystemFlag( source.getSystemFlag() );
        label.setLabelKey( source.getLabelKey() );
        label.setLabelName( source.getLabelName() );
        label.setInPicUrl( source.getInPicUrl() );
        label.setOutPicUrl( source.getOutPicUrl() );
        label.setSubTitle( source.getSubTitle() );
        label.setValidStatus( source.getValidStatus() );

        return label;
    }

    @Override
    public Label convert(LabelResp source, Label target) {
        // A null source leaves the target untouched and returns it as given. A non-null source
        // with a null target throws NullPointerException at the first setter.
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
        target.setSystemFlag( source.getSystemFlag() );
        target.setLabelKey( source.getLabelKey() );
        target.setLabelName( source.getLabelName() );
        target.setInPicUrl( source.getInPicUrl() );
        target.setOutPicUrl( source.getOutPicUrl() );
        target.setSubTitle( source.getSubTitle() );
        target.setValidStatus( source.getValidStatus() );

        // Returns the same instance it was given, so callers may use either the result or their
        // own reference.
        return target;
    }
}
