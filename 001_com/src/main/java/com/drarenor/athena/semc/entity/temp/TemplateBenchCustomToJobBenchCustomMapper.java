/*
 * Declares the MapStruct contract that turns a TemplateBenchCustom into a JobBenchCustom, with
 * both convert signatures coming from BaseMapper.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.bench.JobBenchCustom;
import com.drarenor.athena.semc.entity.bench.JobBenchCustomToTemplateBenchCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * uses makes the reverse converter available to this mapper's implementation.
 */
@Mapper(config = AutoMapperConfig__199.class,uses = JobBenchCustomToTemplateBenchCustomMapper.class,imports = {})
public interface TemplateBenchCustomToJobBenchCustomMapper extends BaseMapper<TemplateBenchCustom,JobBenchCustom> {

}
