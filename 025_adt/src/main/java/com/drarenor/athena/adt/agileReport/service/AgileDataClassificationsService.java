package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.po.AgileDataClassifications;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
     消费事件 敏捷数据分类数据
 */
public interface AgileDataClassificationsService {

    /**
     * 新增数据
     * @param agileDataClassifications
     * @param user
     */
    public void insert(AgileDataClassifications agileDataClassifications, AuthoredUser user);

    /**
     * 更新数据
     * @param agileDataClassifications
     * @param user
     */
    public void update(AgileDataClassifications agileDataClassifications, AuthoredUser user);

    /**
     * 删除数据
     * @param agileDataClassifications
     * @param user
     */
    public void delete(AgileDataClassifications agileDataClassifications, AuthoredUser user);

}
