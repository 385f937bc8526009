package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.TodoListDto;

import org.springframework.stereotype.Component;

@Component
public class TodoListToTodoListDtoMapperImpl implements TodoListToTodoListDtoMapper {

    /**
     * A null entity gives null, and anything else gives a new DTO.
     */
    @Override
    public TodoListDto convert(final TodoList todoList) {
        if (todoList == null) {
            return null;
        } else {
            TodoListDto todoListDto = new TodoListDto();
            todoListDto.setToDoId(todoList.getToDoId());
            todoListDto.setToDoUrl(todoList.getToDoUrl());
            todoListDto.setToDoData(todoList.getToDoData());
            todoListDto.setMobileMainTitle(todoList.getMobileMainTitle());
            todoListDto.setMobileSubTitle(todoList.getMobileSubTitle());
            todoListDto.setMobileLabel(todoList.getMobileLabel());
            todoListDto.setAccountId(todoList.getAccountId());
            return todoListDto;
        }
    }

    @Override
    public TodoListDto convert(final TodoList todo, final TodoListDto todoDto) {
        if (todo == null) {
            return todoDto;
        } else {
            // This copies the same seven fields as the one-argument convert, so a new field must
            // be added to both.
            todoDto.setToDoId(todo.getToDoId());
            todoDto.setToDoUrl(todo.getToDoUrl());
            todoDto.setToDoData(todo.getToDoData());
            todoDto.setMobileMainTitle(todo.getMobileMainTitle());
            todoDto.setMobileSubTitle(todo.getMobileSubTitle());
            todoDto.setMobileLabel(todo.getMobileLabel());
            todoDto.setAccountId(todo.getAccountId());
            return todoDto;
        }
    }

}
