package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoField;
import com.drarenor.athena.semc.entity.portal.TodoFieldToTodoFieldDtoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = TodoFieldToTodoFieldDtoMapper.class)
public interface TodoFieldDtoToTodoFieldMapper  extends BaseMapper<TodoFieldDto, TodoField> {
}
