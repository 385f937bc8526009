package com.drarenor.athena.semc.service.menu;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.menu.manage.SaveSpecialTenantIdReq;
import com.drarenor.athena.semc.entity.menu.manage.ManageMenu;
import com.drarenor.athena.semc.vo.menu.UserManageMenulVO;

import java.util.List;

/**
 * Management menu configuration, trees and version or tenant settings.
 */
public interface ManageMenuService extends IService<ManageMenu> {

    /**
     * 查询所有菜单的配置(编辑页面使用)
     *
     * @return 所有菜单的树形结构列表
     */
    List<ManageMenu> queryManageMenuConfigList();

    /**
     * 判断菜单key是否存在，保存前预校验
     *
     * @param manageMenu
     * @return 已存在的菜单列表
     */
    List<ManageMenu> existMenuKey(ManageMenu manageMenu);

    /**
     * 新增菜单标签配置
     *
     * @param manageMenu
     * @return
     */
    ManageMenu insertManageMenu(ManageMenu manageMenu);

    /**
     * 编辑菜单标签配置
     *
     * @param manageMenu
     * @return
     */
    ManageMenu updateManageMenu(ManageMenu manageMenu);

    /**
     * 删除指定菜单标签配置
     *
     * @param menuKeyList
     * @param allManageMenuList
     */
    void deleteByMenuKeyList(List<String> menuKeyList, List<ManageMenu> allManageMenuList);

    /**
     * 查询指定类型菜单，context\env
     *
     * @param type
     */
    List<ManageMenu> queryManageMenuList(Integer type);

    /**
     * 查询"环境管理"端的菜单，不需要环境管理自己带上
     *
     * @param type     类型
     * @param isTarget 是否查询目标租户的查询
     * @param tenantId 租户id
     * @return 菜单列表
     */
    List<ManageMenu> queryBaseManageMenu(Integer type, boolean isTarget, String tenantId);

    /**
     * 查询指定类型菜单并处理成树形
     *
     * @param type 菜单类型
     * @return 树形列表
     */
    List<ManageMenu> queryManageMenuTree(Integer type);

    /**
     * 根据传入的权限类型，对menu进行筛选
     *
     * @param authType 权限类型
     * @param menu     当前菜单
     */
    boolean validMenuAuth(Integer authType, ManageMenu menu);

    /**
     * 保存特殊租户id
     *
     * @param req
     */
    void saveTenantId(SaveSpecialTenantIdReq req);

    /**
     * 查询租户版本
     * @return
     */
    String getTenantVersion();

    /**
     * 保存要不要在版本下生效
     *
     * @param manageMenu
     */
    Boolean handMenuVersion(ManageMenu manageMenu);

    /**
     * 查询用户后台管理菜单可用标志
     *
     * @param userManageMenulVO
     * @return
     */
    UserManageMenulVO queryUserMenuFlag(UserManageMenulVO userManageMenulVO);

}
