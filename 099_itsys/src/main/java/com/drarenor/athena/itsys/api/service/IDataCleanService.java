package com.drarenor.athena.itsys.api.service;

import com.drarenor.app.service.DWService;

/**
 * 数据清理相关服务
 */
public interface IDataCleanService extends DWService {

    /**
     * 按照AppId 和 时间删除对应的error数据, 分批删除，每批limit条
     * endDate Date的字符串格式
     * limit 每次删除的数量
     */
    String deleteErrorByAppId(String appId,String endDate,Integer limit);

    /**
     * 仅清理appId为TASKENGINE且状态为3的已完成project,按照id顺序分批清理endDate之前的数据，每批limit条
     */
    String deleteCompleteProject(String endDate,Integer limit);
}
