/*
 * Extends MyBatis-Plus CRUD for ManageMenuAuth with listing the menus linked to an authority id
 * and saving those links from a request.
 */
package com.drarenor.athena.semc.service.menu;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.menu.manage.SaveMenuAuthReq;
import com.drarenor.athena.semc.entity.menu.manage.ManageMenuAuth;

import java.util.List;

public interface ManageMenuAuthService extends IService<ManageMenuAuth> {

    /**
     * 根据权限ID查询所有关联菜单
     *
     * @param authId 权限id
     * @return 菜单列表
     */
    List<ManageMenuAuth> queryAuthRelMenu(String authId);

    /**
     * 保存权限关联的菜单
     *
     * @param req 菜单对象
     */
    void saveAuthRelMenu(SaveMenuAuthReq req);

    /**
     * Takes neither an authority id nor a user, unlike queryAuthRelMenu.
     */
    List<ManageMenuAuth> queryUserMenuList();
}
