/*
 * Declares the MapStruct mapper from LabelSystemPreQueryVO to TemplateSystemPre, with both convert
 * methods inherited from BaseMapper. The uses list lets MapStruct call the entity-side mapper and
 * two reverse mappers for property conversions.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemPreToLabelSystemPreQueryVOMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemPre;
import com.drarenor.athena.semc.entity.temp.TemplateSystemPreToLabelSystemPreQueryVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class,
		uses = {LabelSystemPreQueryVOToLabelSystemPreMapper.class, LabelSystemPreToLabelSystemPreQueryVOMapper.class,
				TemplateSystemPreToLabelSystemPreQueryVOMapper.class},
		imports = {})
public interface LabelSystemPreQueryVOToTemplateSystemPreMapper
		extends BaseMapper<LabelSystemPreQueryVO, TemplateSystemPre> {

}
