/*
 * Filters command chains by name and assistants, with a cursor and page settings that default to
 * page 1 of 20.
 */
package com.drarenor.athena.ania.dto.command;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CommandChainQueryDto {

    private String name;

    private List<String> assistants;

    private Long cursor;

    private Integer pageIndex = 1;

    private Integer pageSize = 20;
}
