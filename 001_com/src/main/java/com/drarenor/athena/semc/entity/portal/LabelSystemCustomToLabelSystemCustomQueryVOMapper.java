/*
 * Declares the conversion from the LabelSystemCustom entity to LabelSystemCustomQueryVO, with the
 * conversion method signatures inherited from the BaseMapper interface typed on those two classes.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToLabelSystemCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomQueryVOMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVO;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToLabelSystemCustomMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToTemplateSystemCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The config class supplies mapping settings shared with other mappers, and MapStruct may call
 * methods of each mapper in uses when a property needs converting between those label, template,
 * save-request and query types.
 */
@Mapper(
        config = AutoMapperConfig__199.class, uses = {LabelSystemCustomQueryVOToTemplateSystemCustomMapper.class, TemplateSystemCustomToLabelSystemCustomQueryVOMapper.class, TemplateSystemCustomToLabelSystemCustomMapper.class, LabelSystemCustomQueryVOToLabelSystemCustomMapper.class, LabelSystemCustomSaveReqToLabelSystemCustomMapper.class, LabelSystemCustomToTemplateSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomSaveReqMapper.class}
)
public interface LabelSystemCustomToLabelSystemCustomQueryVOMapper extends BaseMapper<LabelSystemCustom, LabelSystemCustomQueryVO> {
}
