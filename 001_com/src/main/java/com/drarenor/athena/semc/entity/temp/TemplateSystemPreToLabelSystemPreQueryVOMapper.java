/*
 * Declares the conversion from TemplateSystemPre to LabelSystemPreQueryVO. The single-object and
 * copy-into-target convert methods come from BaseMapper, and the implementing bean does the field
 * copying.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.LabelSystemPreToLabelSystemPreQueryVOMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVO;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVOToLabelSystemPreMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVOToTemplateSystemPreMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names sibling mappers that MapStruct may call for nested conversions. The config
 * class supplies shared settings.
 */
@Mapper(config = AutoMapperConfig__199.class,uses={LabelSystemPreQueryVOToLabelSystemPreMapper.class, LabelSystemPreToLabelSystemPreQueryVOMapper.class, LabelSystemPreQueryVOToTemplateSystemPreMapper.class})
public interface TemplateSystemPreToLabelSystemPreQueryVOMapper extends BaseMapper<TemplateSystemPre,LabelSystemPreQueryVO>{
}
