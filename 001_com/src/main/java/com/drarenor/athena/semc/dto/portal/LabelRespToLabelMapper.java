package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.Label;
import com.drarenor.athena.semc.entity.portal.LabelToLabelRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * 标签实体转换 Mapper
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {LabelToLabelRespMapper.class}, imports = {})
public interface LabelRespToLabelMapper extends BaseMapper<LabelResp, Label> {

}
