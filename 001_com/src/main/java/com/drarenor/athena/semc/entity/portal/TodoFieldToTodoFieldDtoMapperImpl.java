package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.TodoFieldDto;

import org.springframework.stereotype.Component;

@Component
public class TodoFieldToTodoFieldDtoMapperImpl implements TodoFieldToTodoFieldDtoMapper{

    @Override
    public TodoFieldDto convert(TodoField todoField) {
        // A null entity yields null rather than an empty DTO.
        if ( todoField == null ) {
            return null;
        }

        TodoFieldDto todoFieldDto = new TodoFieldDto();

        todoFieldDto.setDisplayName( todoField.getDisplayName() );
        todoFieldDto.setDisplayOrder( todoField.getDisplayOrder() );
        todoFieldDto.setBindingDataKey( todoField.getBindingDataKey() );

        return todoFieldDto;
    }

    @Override
    public TodoFieldDto convert(TodoField source, TodoFieldDto target) {
        // With a null source the target is returned untouched; with a non-null source, target must
        // not be null, or the setter calls throw.
        if ( source == null ) {
            return target;
        }

        target.setDisplayName( source.getDisplayName() );
        target.setDisplayOrder( source.getDisplayOrder() );
        target.setBindingDataKey( source.getBindingDataKey() );

        return target;
    }
}
