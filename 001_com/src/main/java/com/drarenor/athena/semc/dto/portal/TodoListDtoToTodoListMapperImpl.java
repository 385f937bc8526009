package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoList;

import org.springframework.stereotype.Component;

@Component
public class TodoListDtoToTodoListMapperImpl implements TodoListDtoToTodoListMapper {

    @Override
    public TodoList convert(TodoListDto source) {
        // Null input maps to null rather than to an empty entity.
        if ( source == null ) {
            return null;
        }

        TodoList todoList = new TodoList();

        todoList.setToDoId( source.getToDoId() );
        todoList.setToDoUrl( source.getToDoUrl() );
        todoList.setToDoData( source.getToDoData() );
        todoList.setAccountId( source.getAccountId() );
        todoList.setMobileMainTitle( source.getMobileMainTitle() );
        todoList.setMobileSubTitle( source.getMobileSubTitle() );
        todoList.setMobileLabel( source.getMobileLabel() );

        return todoList;
    }

    @Override
    public TodoList convert(TodoListDto source, TodoList destination) {
        // A null source returns the given destination unchanged; a non-null source with a null
        // destination throws NullPointerException at the first setter.
        if ( source == null ) {
            return destination;
        }

        // Every copied value replaces the destination's value, so a null DTO field clears what the
        // entity held.
        destination.setToDoId( source.getToDoId() );
        destination.setToDoUrl( source.getToDoUrl() );
        destination.setToDoData( source.getToDoData() );
        destination.setAccountId( source.getAccountId() );
        destination.setMobileMainTitle( source.getMobileMainTitle() );
        destination.setMobileSubTitle( source.getMobileSubTitle() );
        destination.setMobileLabel( source.getMobileLabel() );

        return destination;
    }
}
