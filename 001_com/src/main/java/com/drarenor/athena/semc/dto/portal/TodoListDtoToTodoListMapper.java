package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.entity.portal.TodoListToTodoListDtoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = TodoListToTodoListDtoMapper.class)
public interface TodoListDtoToTodoListMapper extends BaseMapper<TodoListDto, TodoList> {

}
