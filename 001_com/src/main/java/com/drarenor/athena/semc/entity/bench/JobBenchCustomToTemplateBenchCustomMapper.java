package com.drarenor.athena.semc.entity.bench;

import com.drarenor.athena.semc.entity.temp.TemplateBenchCustom;
import com.drarenor.athena.semc.entity.temp.TemplateBenchCustomToJobBenchCustomMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * 通路分類 拷贝
 **/
@Mapper(config = AutoMapperConfig__199.class,uses = {TemplateBenchCustomToJobBenchCustomMapper.class})
public interface JobBenchCustomToTemplateBenchCustomMapper extends BaseMapper<JobBenchCustom, TemplateBenchCustom> {
}
