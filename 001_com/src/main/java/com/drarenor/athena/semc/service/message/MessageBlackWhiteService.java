/*
 * Declares black- and white-list handling for MessageBlackWhite records on top of the generic
 * MyBatis-Plus CRUD from IService: a query filtered by type, user flag and channel flag, removal
 * by id, and saving from a SaveBlackWhiteReq.
 */
package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.message.SaveBlackWhiteReq;
import com.drarenor.athena.semc.entity.message.MessageBlackWhite;

import java.util.List;

public interface MessageBlackWhiteService extends IService<MessageBlackWhite> {
    /**
     * 查询黑名单/白名单
     * @param type
     * @param user_flag_id
     * @return
     */
    List<MessageBlackWhite> queryUserList(Integer type, String user_flag_id, String channelFlag);

    void delUser(Long id);

    void saveUser(SaveBlackWhiteReq req);
}
