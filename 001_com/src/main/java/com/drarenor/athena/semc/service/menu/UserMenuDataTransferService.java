/*
 * Declares one method that takes a UserMenuDataTransferReqDTO and returns a String result.
 */
package com.drarenor.athena.semc.service.menu;

import com.drarenor.athena.semc.dto.menu.manage.UserMenuDataTransferReqDTO;

/**
 * @Desc 用户菜单操作数据转化service
 */
public interface UserMenuDataTransferService {
    String startTransfer(UserMenuDataTransferReqDTO req);
}
