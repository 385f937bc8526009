/*
 * Declares the MapStruct mapper contract from LabelSystemPre to LabelSystemPreQueryVO; its two
 * convert methods come from BaseMapper and are implemented by
 * LabelSystemPreToLabelSystemPreQueryVOMapperImpl.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemPreToLabelSystemPreQueryVOMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVO;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVOToLabelSystemPreMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemPreQueryVOToTemplateSystemPreMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names the reverse mapper and the template-side mappers that MapStruct may call for
 * nested properties; the shared config class supplies settings common to these mappers.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {
        LabelSystemPreQueryVOToTemplateSystemPreMapper.class,
        TemplateSystemPreToLabelSystemPreQueryVOMapper.class,
        LabelSystemPreQueryVOToLabelSystemPreMapper.class
    })
public interface LabelSystemPreToLabelSystemPreQueryVOMapper extends BaseMapper<LabelSystemPre, LabelSystemPreQueryVO> {
}
