/*
 * Request body listing command-set ids to delete; build() wraps the single id of a delete command.
 */
package com.drarenor.athena.ania.helper.dto.skc.command;

import com.drarenor.athena.ania.dto.nna.DeleteCommandDto;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * SKC request to delete command sets.
 */
@Data
public class DeleteCommandSetsDto {

    private List<String> ids;

    public static DeleteCommandSetsDto build(DeleteCommandDto dto) {
        DeleteCommandSetsDto sets = new DeleteCommandSetsDto();
        // singletonList is immutable and keeps a null id as one null element.
        sets.setIds(Collections.singletonList(dto.getId()));
        return sets;
    }
}
