package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.TodoListDto;
import com.drarenor.athena.semc.dto.portal.TodoListDtoToTodoListMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * entity -> Dto
 */
@Mapper(config = AutoMapperConfig__199.class, uses = TodoListDtoToTodoListMapper.class)
public interface TodoListToTodoListDtoMapper extends BaseMapper<TodoList, TodoListDto> {

}
