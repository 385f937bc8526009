/*
 * Declares the MapStruct mapper that turns a LabelSystemCustomQueryVO into a LabelSystemCustom,
 * taking its conversion methods from BaseMapper.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToLabelSystemCustomQueryVOMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomQueryVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list lets this mapper call the other label and template mappers, and the shared config
 * class sets its common mapping options.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = { LabelSystemCustomQueryVOToTemplateSystemCustomMapper.class,
		LabelSystemCustomToLabelSystemCustomQueryVOMapper.class,
		TemplateSystemCustomToLabelSystemCustomQueryVOMapper.class })
public interface LabelSystemCustomQueryVOToLabelSystemCustomMapper
extends BaseMapper<LabelSystemCustomQueryVO, LabelSystemCustom> {}
