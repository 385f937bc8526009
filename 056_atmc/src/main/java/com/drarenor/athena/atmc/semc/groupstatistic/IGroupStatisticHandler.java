/*
 * Strategy contract: execute fills in a group's count, and getType names the key the handler is
 * registered under.
 */
package com.drarenor.athena.atmc.semc.groupstatistic;

import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;

public interface IGroupStatisticHandler {

    SemcGroupDTO execute(GroupStatisticExecuteContext executeContext);
    String getType();
}
