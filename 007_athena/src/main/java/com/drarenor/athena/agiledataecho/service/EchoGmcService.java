/*
 * Declares the user's bulletin operations: paged queries of read and unread bulletins, and saving
 * a bulletin as read. Each one takes the AuthoredUser together with its paging values or its save
 * payload.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.proxy.gmc.model.GmcBulletinResultDTO;
import com.drarenor.athena.agiledataecho.proxy.gmc.model.GmcBulletinUnReadResultDTO;
import com.drarenor.athena.agiledataecho.proxy.gmc.model.GmcBulletinUnReadSaveDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

/**
 * The read query returns a plain list, while the unread query returns one wrapper DTO. Callers of
 * the two paged methods get different result shapes for the same paging inputs.
 */
public interface EchoGmcService {

    /**
     * 根据用户信息跟传入的分页数据查询用户的已读通告列表
     * @return
     */
    List<GmcBulletinResultDTO> queryReadBulletinList(AuthoredUser authoredUser, Integer pageNumber, Integer pageSize);

    /**
     * 根据用户信息跟传入的分页数据查询用户的未读通告列表
     * @return
     */
    GmcBulletinUnReadResultDTO queryUnreadBulletinList(AuthoredUser authoredUser, Integer pageNumber, Integer pageSize);

    /**
     * 根据用户信息跟已读通告报文新增已读通告
     * @param authoredUser
     * @return
     */
    Boolean saveReadBulletin(AuthoredUser authoredUser, GmcBulletinUnReadSaveDTO gmcBulletinUnReadSaveDTO);

}
