/*
 * Declares menu-template operations on top of MyBatis-Plus CRUD: paged and enabled-only listing,
 * status changes, deletion, portal-template paging for a user, a name-existence check and lookup
 * by id. The paged admin listing returns PageInfoResp, while the portal listing for a userId
 * returns ResultPageBean. Status changes, deletion and the existence check all report their
 * outcome as a Boolean.
 */
package com.drarenor.athena.semc.service.menu;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.menu.DeleteMenuTemplateReq;
import com.drarenor.athena.semc.dto.menu.QueryMenuTemplateReq;
import com.drarenor.athena.semc.dto.menu.UpdateMenuTemplateReq;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuTemplate;

import java.util.List;

public interface CustomizedMenuTemplateService extends IService<CustomizedMenuTemplate> {
    /**
     * 分页查询菜单模板列表
     *
     * @param queryMenuTemplateReq
     * @return
     */
    PageInfoResp<CustomizedMenuTemplate> queryMenuTemplateList(QueryMenuTemplateReq queryMenuTemplateReq);

    /**
     * 查询启用的菜单模板列表
     *
     * @return
     */
    List<CustomizedMenuTemplate> queryEnableMenuTemplateList();

    /**
     * 修改菜单模板的状态
     *
     * @return 是否修改成功
     */
    Boolean updateStatus(UpdateMenuTemplateReq updateMenuTemplateReq);

    /**
     * 删除菜单模板
     *
     * @param deleteMenuTemplateReq
     * @return 是否删除成功
     */
    Boolean deleteTemplateById(DeleteMenuTemplateReq deleteMenuTemplateReq);

    /**
     * 查询首页模板列表
     *
     * @param queryMenuTemplateReq 筛选查询参数
     * @param userId
     * @return 分页列表
     */
    ResultPageBean queryPortalTempList(QueryMenuTemplateReq queryMenuTemplateReq, Long userId);

    /**
     * 验证名称是否存在
     *
     * @param id
     * @param portalName
     * @return
     */
    Boolean validExist(Long id, String portalName);

    /**
     * 根据id查询
     *
     * @param id
     * @return
     */
    CustomizedMenuTemplate queryTemplateById(Long id);

    /**
     * Unlike updateStatus, this takes the tenant id as an explicit argument alongside the same
     * UpdateMenuTemplateReq, and it also reports its outcome as a Boolean.
     */
    Boolean unusableOtherTemplate(UpdateMenuTemplateReq req, String tenantId);
}
