/*
 * Declares the MapStruct contract for turning a CustomizedMenuWork entity into a
 * CustomizedMenuWorkResp, inheriting its convert methods from BaseMapper.
 */
package com.drarenor.athena.semc.entity.menu;

import com.drarenor.athena.semc.vo.menu.CustomizedMenuWorkResp;
import com.drarenor.athena.semc.vo.menu.CustomizedMenuWorkRespToCustomizedMenuWorkMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * config takes shared settings from AutoMapperConfig__199, and uses makes the reverse mapper
 * available to generated code.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = CustomizedMenuWorkRespToCustomizedMenuWorkMapper.class)
public interface CustomizedMenuWorkToCustomizedMenuWorkRespMapper extends BaseMapper<CustomizedMenuWork, CustomizedMenuWorkResp> {
}
