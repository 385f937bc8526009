/*
 * Declares the MapStruct contract that turns a TemplateBench into a JobBench, with both convert
 * signatures coming from BaseMapper.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.bench.JobBench;
import com.drarenor.athena.semc.entity.bench.JobBenchCustomToTemplateBenchCustomMapper;
import com.drarenor.athena.semc.entity.bench.JobBenchToTemplateBenchMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * uses lets the implementation delegate any TemplateBenchCustom to JobBenchCustom conversion it
 * needs, along with the reverse converters.
 */
@Mapper(config = AutoMapperConfig__199.class,uses = {JobBenchToTemplateBenchMapper.class , TemplateBenchCustomToJobBenchCustomMapper.class, JobBenchCustomToTemplateBenchCustomMapper.class, JobBenchToTemplateBenchMapper.class},imports = {})
public interface TemplateBenchToJobBenchMapper extends BaseMapper<TemplateBench,JobBench> {

}
