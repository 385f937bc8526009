/*
 * Declares a MapStruct mapper from LabelSystemCustomQueryVO to TemplateSystemCustom, with both
 * convert methods inherited from BaseMapper. The uses list lets MapStruct call three sibling label
 * and template mappers for property conversions.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToLabelSystemCustomQueryVOMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomQueryVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class,
		uses = {LabelSystemCustomQueryVOToLabelSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomQueryVOMapper.class,
				TemplateSystemCustomToLabelSystemCustomQueryVOMapper.class},
		imports = {})
public interface LabelSystemCustomQueryVOToTemplateSystemCustomMapper
		extends BaseMapper<LabelSystemCustomQueryVO, TemplateSystemCustom> {

}
