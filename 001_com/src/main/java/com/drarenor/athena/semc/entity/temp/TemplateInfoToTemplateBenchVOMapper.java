/*
 * Declares the conversion between TemplateInfo and TemplateBenchVO through BaseMapper; MapStruct
 * generates the implementation using the shared AutoMapperConfig__199 settings.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.bench.JobBenchToTemplateBenchMapper;
import com.drarenor.athena.semc.vo.temp.TemplateBenchVO;
import com.drarenor.athena.semc.vo.temp.TemplateBenchVOToTemplateInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The generated code may call the listed mappers for nested types.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {
        TemplateBenchToJobBenchMapper.class,
        JobBenchToTemplateBenchMapper.class,
        TemplateBenchVOToTemplateInfoMapper.class,
})
public interface TemplateInfoToTemplateBenchVOMapper extends BaseMapper<TemplateInfo, TemplateBenchVO> {

}
