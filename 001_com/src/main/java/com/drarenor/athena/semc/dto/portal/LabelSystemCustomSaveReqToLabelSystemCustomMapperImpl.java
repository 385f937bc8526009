/*
 * Copies the save request's scalar fields onto a LabelSystemCustom entity, either into a new
 * instance or into one the caller passes in. Twelve fields are copied: modifyTime, modifyUserId,
 * id, names, icons, category, linkUrl, showType, validStatus and remark. The two lists,
 * linkParamList and dataSourceInfo, are not touched, so link parameters and data sources must be
 * saved through their own conversions.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomSaveReqToLabelSystemCustomMapperImpl implements LabelSystemCustomSaveReqToLabelSystemCustomMapper {
    /**
     * Returns null for a null request. Otherwise it builds a new entity, so a request with id null
     * yields an entity whose id is null as well.
     */
    public LabelSystemCustom convert(LabelSystemCustomSaveReq source) {
        if (source == null) {
            return null;
        } else {
            LabelSystemCustom labelSystemCustom = new LabelSystemCustom();
            labelSystemCustom.setModifyTime(source.getModifyTime());
            labelSystemCustom.setModifyUserId(source.getModifyUserId());
            labelSystemCustom.setId(source.getId());
            labelSystemCustom.setNameZh(source.getNameZh());
            labelSystemCustom.setNameUs(source.getNameUs());
            labelSystemCustom.setIcon(source.getIcon());
            labelSystemCustom.setClassicsIcon(source.getClassicsIcon());
            labelSystemCustom.setDataCategory(source.getDataCategory());
            labelSystemCustom.setLinkUrl(source.getLinkUrl());
            labelSystemCustom.setShowType(source.getShowType());
            labelSystemCustom.setValidStatus(source.getValidStatus());
            labelSystemCustom.setRemark(source.getRemark());
            return labelSystemCustom;
        }
    }

    /**
     * Overwrites the twelve fields on target, including nulls: a request with icon null clears the
     * target's icon. A null request returns target unchanged, and a null target with a non-null
     * request throws NullPointerException.
     */
    public LabelSystemCustom convert(LabelSystemCustomSaveReq source, LabelSystemCustom target) {
        if (source == null) {
            return target;
        } else {
            target.setModifyTime(source.getModifyTime());
            target.setModifyUserId(source.getModifyUserId());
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
            return target;
        }
    }
}
