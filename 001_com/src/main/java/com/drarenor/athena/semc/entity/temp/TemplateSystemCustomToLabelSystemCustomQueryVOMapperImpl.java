/*
 * Converts a TemplateSystemCustom into a LabelSystemCustomQueryVO as a Spring bean by copying
 * fifteen properties through getters and setters. Only the id, names, icons, category, status,
 * display type, creator and modifier ids, names and times, and remark reach the view object. The
 * source's tenantId and deletion fields are never read. Both overloads share the same field list
 * and order.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVO;

import org.springframework.stereotype.Component;

@Component
public class TemplateSystemCustomToLabelSystemCustomQueryVOMapperImpl implements TemplateSystemCustomToLabelSystemCustomQueryVOMapper {

    @Override
    public LabelSystemCustomQueryVO convert(TemplateSystemCustom source) {
        // A null source returns null, not an empty view object.
        if ( source == null ) {
            return null;
        }

        LabelSystemCustomQueryVO labelSystemCustomQueryVO = new LabelSystemCustomQueryVO();

        labelSystemCustomQueryVO.setId( source.getId() );
        labelSystemCustomQueryVO.setNameZh( source.getNameZh() );
        labelSystemCustomQueryVO.setNameUs( source.getNameUs() );
        labelSystemCustomQueryVO.setIcon( source.getIcon() );
        labelSystemCustomQueryVO.setClassicsIcon( source.getClassicsIcon() );
        labelSystemCustomQueryVO.setDataCategory( source.getDataCategory() );
        labelSystemCustomQueryVO.setValidStatus( source.getValidStatus() );
        labelSystemCustomQueryVO.setShowType( source.getShowType() );
        labelSystemCustomQueryVO.setCreateUserId( source.getCreateUserId() );
        labelSystemCustomQueryVO.setCreateUserName( source.getCreateUserName() );
        labelSystemCustomQueryVO.setCreateTime( source.getCreateTime() );
        labelSystemCustomQueryVO.setModifyUserName( source.getModifyUserName() );
        labelSystemCustomQueryVO.setModifyTime( source.getModifyTime() );
        labelSystemCustomQueryVO.setModifyUserId( source.getModifyUserId() );
        labelSystemCustomQueryVO.setRemark( source.getRemark() );

        return labelSystemCustomQueryVO;
    }

    /**
     * Writes into a caller-supplied view object and returns it, so the target must be non-null
     * whenever the source is non-null.
     */
    @Override
    public LabelSystemCustomQueryVO convert(TemplateSystemCustom source, LabelSystemCustomQueryVO target) {
        // A null source leaves the target as it was and returns it.
        if ( source == null ) {
            return target;
        }

        // Each setter gets the raw getter value, so a null source createTime clears any createTime
        // the target already held. Properties outside these fifteen keep their prior values.
        target.setId( source.getId() );
        target.setNameZh( source.getNameZh() );
        target.setNameUs( source.getNameUs() );
        target.setIcon( source.getIcon() );
        target.setClassicsIcon( source.getClassicsIcon() );
        target.setDataCategory( source.getDataCategory() );
        target.setValidStatus( source.getValidStatus() );
        target.setShowType( source.getShowType() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setCreateTime( source.getCreateTime() );
        target.setModifyUserName( source.getModifyUserName() );
        target.setModifyTime( source.getModifyTime() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setRemark( source.getRemark() );

        return target;
    }
}
