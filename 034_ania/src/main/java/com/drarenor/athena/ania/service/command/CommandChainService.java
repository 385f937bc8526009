/*
 * Contract for listing, paging, adding, updating and deleting command chains; every method takes
 * the AuthoredUser, whose user and tenant ids the implementation uses to scope reads and writes.
 */
package com.drarenor.athena.ania.service.command;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.command.CommandChainDto;
import com.drarenor.athena.ania.dto.command.CommandChainPageVo;
import com.drarenor.athena.ania.dto.command.CommandChainQueryDto;
import com.drarenor.athena.ania.dto.command.CommandChainVo;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

public interface CommandChainService {


    List<CommandChainVo> queryAssistantCommandChain(AuthoredUser user,String assistantId);

    CommandChainPageVo queryCommandChain(AuthoredUser user, CommandChainQueryDto query);

    /**
     * Add and update report validation failures inside the ResultBean instead of throwing, while
     * delete reports only a boolean.
     */
    ResultBean<CommandChainVo> addCommandChain(AuthoredUser user, CommandChainDto commandChain);

    ResultBean<CommandChainVo> updateCommandChain(AuthoredUser user, CommandChainDto updateCommandChain);

    boolean deleteCommandChain(AuthoredUser user, String id);
}
