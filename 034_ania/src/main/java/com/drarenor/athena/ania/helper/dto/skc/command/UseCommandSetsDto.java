package com.drarenor.athena.ania.helper.dto.skc.command;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SKC request that records the use of a command set.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UseCommandSetsDto {

    /**
     * Id of the command set whose use is recorded.
     */
    private String id;
}
