/*
 * Implements the mapper by copying eleven same-named fields from a TemplateSystemCustom into a
 * LabelSystemCustomSaveReq, either into a fresh request or into one the caller supplies.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever the mapper interface is required.
 */
@Component
public class TemplateSystemCustomToLabelSystemCustomSaveReqMapperImpl implements TemplateSystemCustomToLabelSystemCustomSaveReqMapper {

    @Override
    public LabelSystemCustomSaveReq convert(TemplateSystemCustom source) {
        // A null source yields null rather than an empty request.
        if ( source == null ) {
            return null;
        }

        // Request fields not copied below keep whatever defaults the LabelSystemCustomSaveReq
        // constructor gives them.
        LabelSystemCustomSaveReq labelSystemCustomSaveReq = new LabelSystemCustomSaveReq();

        labelSystemCustomSaveReq.setId( source.getId() );
        labelSystemCustomSaveReq.setNameZh( source.getNameZh() );
        labelSystemCustomSaveReq.setNameUs( source.getNameUs() );
        labelSystemCustomSaveReq.setIcon( source.getIcon() );
        labelSystemCustomSaveReq.setClassicsIcon( source.getClassicsIcon() );
        labelSystemCustomSaveReq.setDataCategory( source.getDataCategory() );
        labelSystemCustomSaveReq.setShowType( source.getShowType() );
        labelSystemCustomSaveReq.setValidStatus( source.getValidStatus() );
        labelSystemCustomSaveReq.setRemark( source.getRemark() );
        labelSystemCustomSaveReq.setModifyUserId( source.getModifyUserId() );
        labelSystemCustomSaveReq.setModifyTime( source.getModifyTime() );

        return labelSystemCustomSaveReq;
    }

    @Override
    public LabelSystemCustomSaveReq convert(TemplateSystemCustom source, LabelSystemCustomSaveReq target) {
        // A null source returns the target unchanged, but with a non-null source the target must
        // be non-null, since the first setter call dereferences it.
        if ( source == null ) {
            return target;
        }

        // Each listed field is overwritten even when the source value is null, so a null in the
        // source clears that value in the target, while unlisted fields keep their prior values.
        target.setId( source.getId() );
        target.setNameZh( source.getNameZh() );
        target.setNameUs( source.getNameUs() );
        target.setIcon( source.getIcon() );
        target.setClassicsIcon( source.getClassicsIcon() );
        target.setDataCategory( source.getDataCategory() );
        target.setShowType( source.getShowType() );
        target.setValidStatus( source.getValidStatus() );
        target.setRemark( source.getRemark() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setModifyTime( source.getModifyTime() );

        return target;
    }
}
