/*
 * Builds or fills a LabelSystemPreQueryVO from a LabelSystemPre by copying 13 properties one to
 * one. Both overloads copy the same set. nameTw and tenantId are not among them, so this mapper
 * never carries those values into the VO.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVO;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemPreToLabelSystemPreQueryVOMapperImpl implements LabelSystemPreToLabelSystemPreQueryVOMapper {

    /**
     * Returns a new VO; properties outside the copied set stay at the VO's constructor defaults.
     */
    @Override
    public LabelSystemPreQueryVO convert(LabelSystemPre source) {
        // Null in, null out.
        if ( source == null ) {
            return null;
        }

        LabelSystemPreQueryVO labelSystemPreQueryVO = new LabelSystemPreQueryVO();

        // modifyUserId, modifyTime, createTime and createUserId are not declared in
        // LabelSystemPre, so their getters come from its BaseEntity superclass.
        labelSystemPreQueryVO.setId( source.getId() );
        labelSystemPreQueryVO.setName( source.getName() );
        labelSystemPreQueryVO.setDataCategory( source.getDataCategory() );
        labelSystemPreQueryVO.setValidStatus( source.getValidStatus() );
        labelSystemPreQueryVO.setIsEnableTrue( source.getIsEnableTrue() );
        labelSystemPreQueryVO.setIsUseData( source.getIsUseData() );
        labelSystemPreQueryVO.setModifyUserId( source.getModifyUserId() );
        labelSystemPreQueryVO.setModifyTime( source.getModifyTime() );
        labelSystemPreQueryVO.setModifyUserName( source.getModifyUserName() );
        labelSystemPreQueryVO.setDataType( source.getDataType() );
        labelSystemPreQueryVO.setCreateTime( source.getCreateTime() );
        labelSystemPreQueryVO.setCreateUserId( source.getCreateUserId() );
        labelSystemPreQueryVO.setCreateUserName( source.getCreateUserName() );

        return labelSystemPreQueryVO;
    }

    /**
     * Writes the same 13 properties into the given VO and returns it, replacing earlier values
     * even with nulls.
     */
    @Override
    public LabelSystemPreQueryVO convert(LabelSystemPre source, LabelSystemPreQueryVO target) {
        // A null source returns the target unchanged; a null target with a non-null source throws
        // NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setDataCategory( source.getDataCategory() );
        target.setValidStatus( source.getValidStatus() );
        target.setIsEnableTrue( source.getIsEnableTrue() );
        target.setIsUseData( source.getIsUseData() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setModifyTime( source.getModifyTime() );
        target.setModifyUserName( source.getModifyUserName() );
        target.setDataType( source.getDataType() );
        target.setCreateTime( source.getCreateTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setCreateUserName( source.getCreateUserName() );

        return target;
    }
}
