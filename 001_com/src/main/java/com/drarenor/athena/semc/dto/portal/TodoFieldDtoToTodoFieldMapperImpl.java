package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoField;

import org.springframework.stereotype.Component;

@Component
public class TodoFieldDtoToTodoFieldMapperImpl implements TodoFieldDtoToTodoFieldMapper {

    @Override
    public TodoField convert(TodoFieldDto source) {
        // A null source gives null, not an empty entity.
        if ( source == null ) {
            return null;
        }

        TodoField todoField = new TodoField();

        todoField.setDisplayName( source.getDisplayName() );
        todoField.setDisplayOrder( source.getDisplayOrder() );
        todoField.setBindingDataKey( source.getBindingDataKey() );

        return todoField;
    }

    @Override
    public TodoField convert(TodoFieldDto source, TodoField destination) {
        // With no source, the destination is returned untouched; with a source, a null destination
        // throws NullPointerException at the first setter.
        if ( source == null ) {
            return destination;
        }

        // Each value is overwritten, so null DTO fields clear existing entity values.
        destination.setDisplayName( source.getDisplayName() );
        destination.setDisplayOrder( source.getDisplayOrder() );
        destination.setBindingDataKey( source.getBindingDataKey() );

        return destination;
    }
}
