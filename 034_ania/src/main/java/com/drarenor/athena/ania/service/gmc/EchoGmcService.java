package com.drarenor.athena.ania.service.gmc;

import com.drarenor.athena.ania.dto.gmc.GmcBulletinUnReadSaveDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * Bulletins (version notes) of an application from GMC, and which of them the user has read.
 */
public interface EchoGmcService {

    /**
     * pageNumber and pageSize page the GMC list. The read or unread filter is then applied only to
     * that page.
     */
    Object queryReadBulletinList(String appCode, AuthoredUser authoredUser, Integer pageNumber, Integer pageSize);

    Object queryUnreadBulletinList(String appCode, AuthoredUser authoredUser, Integer pageNumber, Integer pageSize);

    Boolean saveReadBulletin(AuthoredUser authoredUser, GmcBulletinUnReadSaveDTO gmcBulletinUnReadSaveDTO);
}
