/*
 * Declares a MapStruct mapper from JobBench to TemplateBench, built on the BaseMapper convert
 * methods. The generated AutoMapperConfig__199 configures it, and its uses list brings in the
 * job-list mapper and the reverse-direction mappers.
 */
package com.drarenor.athena.semc.entity.bench;

import com.drarenor.athena.semc.entity.temp.TemplateBench;
import com.drarenor.athena.semc.entity.temp.TemplateBenchCustomToJobBenchCustomMapper;
import com.drarenor.athena.semc.entity.temp.TemplateBenchToJobBenchMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {TemplateBenchCustomToJobBenchCustomMapper.class, JobBenchCustomToTemplateBenchCustomMapper.class, TemplateBenchToJobBenchMapper.class})
public interface JobBenchToTemplateBenchMapper extends BaseMapper<JobBench, TemplateBench> {
}
