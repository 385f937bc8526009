/*
 * Produces a LabelSystemCustomSaveReq from a LabelSystemCustom by copying twelve fields, either
 * into a new request or into an existing one. It is the Spring component behind
 * LabelSystemCustomToLabelSystemCustomSaveReqMapper. Compared with the query-view conversion, the
 * creation fields and the modifier name are not copied here. The modifier id and modify time are
 * copied.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomToLabelSystemCustomSaveReqMapperImpl
    implements LabelSystemCustomToLabelSystemCustomSaveReqMapper {

    /**
     * Returns null for a null source. Otherwise it returns a new request, and any field not listed
     * below keeps whatever the request's constructor leaves in it.
     */
    @Override
    public LabelSystemCustomSaveReq convert(LabelSystemCustom source) {
        if (source == null) {
            return null;
        }

        LabelSystemCustomSaveReq labelSystemCustomSaveReq = new LabelSystemCustomSaveReq();

        labelSystemCustomSaveReq.setId(source.getId());
        labelSystemCustomSaveReq.setNameZh(source.getNameZh());
        labelSystemCustomSaveReq.setNameUs(source.getNameUs());
        labelSystemCustomSaveReq.setIcon(source.getIcon());
        labelSystemCustomSaveReq.setClassicsIcon(source.getClassicsIcon());
        labelSystemCustomSaveReq.setDataCategory(source.getDataCategory());
        labelSystemCustomSaveReq.setLinkUrl(source.getLinkUrl());
        labelSystemCustomSaveReq.setShowType(source.getShowType());
        labelSystemCustomSaveReq.setValidStatus(source.getValidStatus());
        labelSystemCustomSaveReq.setRemark(source.getRemark());
        labelSystemCustomSaveReq.setModifyUserId(source.getModifyUserId());
        labelSystemCustomSaveReq.setModifyTime(source.getModifyTime());

        return labelSystemCustomSaveReq;
    }

    /**
     * Writes into target and returns it. A null source returns target unchanged. Target must be
     * non-null whenever source is not, and source nulls overwrite the target's values.
     */
    @Override
    public LabelSystemCustomSaveReq convert(LabelSystemCustom source, LabelSystemCustomSaveReq target) {
        if (source == null) {
            return target;
        }

        target.setId(source.getId());
        target.setNameZh(source.getNameZh());
        target.setNameUs(source.getNameUs());
        target.setIcon(source.getIcon());
        target.setClassicsIcon(source.getClassicsIcon());
        target.setDataCategory(source.getDataCategory());
        target.setLinkUrl(source.getLinkUrl());
        target.setShowType(source.getShowType());
        target.setValidStatus(source.getValidStatus());
        target.setRemark(source.getRemark());
        target.setModifyUserId(source.getModifyUserId());
        target.setModifyTime(source.getModifyTime());

        return target;
    }
}
