/*
 * Declares the MapStruct mapper contract from TemplateSystemCustom to LabelSystemCustom. It adds
 * no methods and inherits both convert overloads from BaseMapper: the single-object form and the
 * fill-existing-target form.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToTemplateSystemCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names sibling mappers that MapStruct may call for nested conversions, and the
 * imports array is empty.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemCustomQueryVOToTemplateSystemCustomMapper.class,
        LabelSystemCustomSaveReqToTemplateSystemCustomMapper.class,
        LabelSystemCustomToTemplateSystemCustomMapper.class,
        TemplateSystemCustomToLabelSystemCustomQueryVOMapper.class,
        TemplateSystemCustomToLabelSystemCustomSaveReqMapper.class}, imports = {
})
public interface TemplateSystemCustomToLabelSystemCustomMapper extends BaseMapper<TemplateSystemCustom, LabelSystemCustom> {
}
