package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.TodoFieldDto;
import com.drarenor.athena.semc.dto.portal.TodoFieldDtoToTodoFieldMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class,uses = TodoFieldDtoToTodoFieldMapper.class)
public interface TodoFieldToTodoFieldDtoMapper extends BaseMapper<TodoField, TodoFieldDto>{
}
