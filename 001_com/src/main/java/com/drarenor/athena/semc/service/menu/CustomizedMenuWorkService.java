package com.drarenor.athena.semc.service.menu;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.menu.SaveMenuReq;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuWork;
import com.drarenor.athena.semc.proxy.km.service.model.AppJobDTO;
import com.drarenor.athena.semc.vo.menu.CustomizedMenuWorkResp;

import java.util.List;

/**
 * Work-flow page menus, both user-defined and system-generated.
 */
public interface CustomizedMenuWorkService extends IService<CustomizedMenuWork> {

    /**
     * 查询所有需要展示到“工作流程”页面的数据
     * 包括：
     * 用户自定义菜单(我的流程、我的工作)；
     * 系统自动生成的菜单(平台、企业、采购..的工作数、待办、成本管理系统、费用管理系统等)
     *
     * @param userId 员工id
     * @return 列表
     */
    List<CustomizedMenuWorkResp> queryManageMenu(Long userId);

    /**
     * 保存数据
     *
     * @param req
     * @param savedList 在数据库中已经存在的数据，用于判断删除
     * @return 是否成功
     */
    Boolean saveMenu(SaveMenuReq req, List<CustomizedMenuWork> savedList);


    /**
     * 查询左侧菜单和作业
     *
     * @param userId
     * @param type
     * @return
     */
    JSONObject queryDisplayMenu(Long userId, Integer type);

    /**
     * Lists the application jobs available for the menu.
     */
    List<AppJobDTO> queryAppJobList();
}
