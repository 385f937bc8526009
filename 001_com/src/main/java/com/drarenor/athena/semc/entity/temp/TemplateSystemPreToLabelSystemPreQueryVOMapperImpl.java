/*
 * Turns a TemplateSystemPre into the LabelSystemPreQueryVO view, a Spring bean with no state.
 * Thirteen properties are copied by getter and setter: identity, name, category, status flags,
 * data type, and create and modify audit data. Any other fields of either class are left alone, so
 * on a new VO they keep their defaults.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVO;

import org.springframework.stereotype.Component;

@Component
public class TemplateSystemPreToLabelSystemPreQueryVOMapperImpl implements TemplateSystemPreToLabelSystemPreQueryVOMapper {

    /**
     * Returns null for a null source. Otherwise it returns a new VO filled only with the thirteen
     * listed properties.
     */
    @Override
    public LabelSystemPreQueryVO convert(TemplateSystemPre source) {
        if ( source == null ) {
            return null;
        }

        LabelSystemPreQueryVO labelSystemPreQueryVO = new LabelSystemPreQueryVO();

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
     * Writes the same thirteen properties into a target the caller supplies, nulls included, and
     * returns that same target. Other target fields keep their current values.
     */
    @Override
    public LabelSystemPreQueryVO convert(TemplateSystemPre source, LabelSystemPreQueryVO target) {
        // A null source returns the target unchanged. A null target with a non-null source throws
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
