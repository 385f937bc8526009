/*
 * Declares the MapStruct mapper contract from Label to LabelResp, with its two convert methods
 * inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelResp;
import com.drarenor.athena.semc.dto.portal.LabelRespToLabelMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Lists LabelRespToLabelMapper, the reverse direction, for MapStruct to draw on.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelRespToLabelMapper.class})
public interface LabelToLabelRespMapper extends BaseMapper<Label,LabelResp> {
}
