/*
 * Turns a LabelSystemCustom into a LabelSystemCustomQueryVO by copying sixteen fields, one
 * getter-setter pair at a time, either into a new object or into one the caller supplies. The
 * class is a Spring component implementing LabelSystemCustomToLabelSystemCustomQueryVOMapper, so
 * callers reach it through that interface. Both methods copy the same set of fields. The delete
 * and tenant fields that the template conversion copies are not part of that set.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVO;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomToLabelSystemCustomQueryVOMapperImpl
    implements LabelSystemCustomToLabelSystemCustomQueryVOMapper {

    /**
     * Builds a fresh view object. A null source yields null rather than an empty object, so
     * callers must check the result before using it.
     */
    @Override
    public LabelSystemCustomQueryVO convert(LabelSystemCustom source) {
        if (source == null) {
            return null;
        }

        LabelSystemCustomQueryVO labelSystemCustomQueryVO = new LabelSystemCustomQueryVO();

        labelSystemCustomQueryVO.setId(source.getId());
        labelSystemCustomQueryVO.setNameZh(source.getNameZh());
        labelSystemCustomQueryVO.setNameUs(source.getNameUs());
        labelSystemCustomQueryVO.setIcon(source.getIcon());
        labelSystemCustomQueryVO.setClassicsIcon(source.getClassicsIcon());
        labelSystemCustomQueryVO.setDataCategory(source.getDataCategory());
        labelSystemCustomQueryVO.setLinkUrl(source.getLinkUrl());
        labelSystemCustomQueryVO.setValidStatus(source.getValidStatus());
        labelSystemCustomQueryVO.setShowType(source.getShowType());
        labelSystemCustomQueryVO.setCreateUserId(source.getCreateUserId());
        labelSystemCustomQueryVO.setCreateUserName(source.getCreateUserName());
        labelSystemCustomQueryVO.setCreateTime(source.getCreateTime());
        labelSystemCustomQueryVO.setModifyUserName(source.getModifyUserName());
        labelSystemCustomQueryVO.setModifyTime(source.getModifyTime());
        labelSystemCustomQueryVO.setModifyUserId(source.getModifyUserId());
        labelSystemCustomQueryVO.setRemark(source.getRemark());

        return labelSystemCustomQueryVO;
    }

    /**
     * Overwrites the given target in place and returns that same instance. A null source leaves
     * target untouched and returns it, and that target may itself be null. A non-null source needs
     * a non-null target, because the first setter call is made on it.
     */
    @Override
    public LabelSystemCustomQueryVO convert(LabelSystemCustom source, LabelSystemCustomQueryVO target) {
        if (source == null) {
            return target;
        }

        // Each setter receives the source value even when it is null, so a partly filled source
        // passes its nulls on to the target and clears whatever the target held.
        target.setId(source.getId());
        target.setNameZh(source.getNameZh());
        target.setNameUs(source.getNameUs());
        target.setIcon(source.getIcon());
        target.setClassicsIcon(source.getClassicsIcon());
        target.setDataCategory(source.getDataCategory());
        target.setLinkUrl(source.getLinkUrl());
        target.setValidStatus(source.getValidStatus());
        target.setShowType(source.getShowType());
        target.setCreateUserId(source.getCreateUserId());
        target.setCreateUserName(source.getCreateUserName());
        target.setCreateTime(source.getCreateTime());
        target.setModifyUserName(source.getModifyUserName());
        target.setModifyTime(source.getModifyTime());
        target.setModifyUserId(source.getModifyUserId());
        target.setRemark(source.getRemark());

        return target;
    }
}
