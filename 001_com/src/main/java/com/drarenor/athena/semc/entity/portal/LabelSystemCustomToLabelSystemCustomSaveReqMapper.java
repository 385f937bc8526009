/*
 * Declares the conversion from LabelSystemCustom to LabelSystemCustomSaveReq as a BaseMapper
 * contract. Its two convert methods are implemented by
 * LabelSystemCustomToLabelSystemCustomSaveReqMapperImpl, and the interface adds no methods of its
 * own.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToLabelSystemCustomMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReqToTemplateSystemCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomToLabelSystemCustomSaveReqMapper;
import com.drarenor.athena.semc.vo.portal.LabelSystemCustomQueryVOToLabelSystemCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * AutoMapperConfig__199 supplies the shared mapper settings. The uses list names the sibling
 * mappers among the label, template, save-request and query-view types that MapStruct may call
 * from this mapper.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelSystemCustomSaveReqToTemplateSystemCustomMapper.class, TemplateSystemCustomToLabelSystemCustomSaveReqMapper.class, TemplateSystemCustomToLabelSystemCustomMapper.class, LabelSystemCustomQueryVOToLabelSystemCustomMapper.class, LabelSystemCustomSaveReqToLabelSystemCustomMapper.class, LabelSystemCustomToTemplateSystemCustomMapper.class, LabelSystemCustomToLabelSystemCustomQueryVOMapper.class})
public interface LabelSystemCustomToLabelSystemCustomSaveReqMapper
    extends BaseMapper<LabelSystemCustom, LabelSystemCustomSaveReq> {
}
