/*
 * Declares the MapStruct mapper from CustomizedMenuWorkResp to CustomizedMenuWork, taking both
 * convert signatures from BaseMapper and shared settings from AutoMapperConfig__199; the Spring
 * component implementing it does the field copying.
 */
package com.drarenor.athena.semc.vo.menu;

import com.drarenor.athena.semc.entity.menu.CustomizedMenuWork;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuWorkToCustomizedMenuWorkRespMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class,uses = {CustomizedMenuWorkToCustomizedMenuWorkRespMapper.class,CustomizedMenuWorkToCustomizedMenuWorkRespMapper.class})
public interface CustomizedMenuWorkRespToCustomizedMenuWorkMapper extends BaseMapper<CustomizedMenuWorkResp, CustomizedMenuWork> {
}
