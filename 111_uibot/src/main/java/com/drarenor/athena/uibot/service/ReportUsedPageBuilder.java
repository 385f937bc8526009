/*
 * Builds dynamic-form pages for frequently used report parameters, either from raw used-entry and
 * parent-parameter maps or from stored design-parameter records, for a given user. It also
 * supplies the model data API metadata those pages draw on.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;

import java.util.List;
import java.util.Map;

public interface ReportUsedPageBuilder {

    /**
     *  构建常用参数页面
     * @param reportUsedList
     * @param reportParamsParentList
     * @return
     */
    DynamicForm  buildUsedPage(List<Map<String,Object>> reportUsedList, List<Map<String, Object>> reportParamsParentList, AuthoredUser authoredUser);

    /**
     * 获取模型数据api接口
     * @return
     */
    ApiMetadataCollection getModelAPIInfo();

    /**
     *  构建常用参数
     * @param reportDesignParamsPOList
     * @return
     */
    DynamicForm buildUsedParamsPage(List<ReportDesignParamsPO> reportDesignParamsPOList, AuthoredUser authoredUser);

}
