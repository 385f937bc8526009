/*
 * Routes overdue plan saving to the parent's PTM-based path and adds two reads backed by the PTM
 * transform service. One is the default form row for an overdue backlog, and the other is the
 * assistant list for a work item.
 */
package com.drarenor.athena.atmc.datasource.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service
public class DataSourceService extends DataSourceParentService {

    @Override
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        return saveOverdueTaskDataSourceByPTM(dataMap, user, operatorUserName);
    }

    /**
     * 获取当前逾期任务的信息（数据源）
     */
    public List<Map> getOverdueTaskDataSource(JSONObject queryMap, AuthoredUser user) {

        List<Map> list = new ArrayList();
        Long backogId = queryMap.getLong("backlogId");

        // Builds a single prefilled form row. It holds the backlog id and the original performer,
        // with plan_type "01", an empty message and no assistant, and uses the same keys that the
        // save path reads back from atmc_data.
        BpmActivityWorkitem originalWorkitem = ptmTransformService.getOverdueOriginalByBacklogId(backogId);
        Map map = new HashMap();
        map.put("id", backogId);
        map.put("performer_id", originalWorkitem.getPerformerId());
        map.put("performer_name", originalWorkitem.getPerformerName());
        map.put("plan_type", "01");
        map.put("message", "");
        map.put("assistant", null);
        list.add(map);

        return list;

    }

    /**
     * 获取辅助执行人列表
     */
    public List<TmUserResponseDto> getAssistantList(long workitemId, AuthoredUser user) {

        // The work item id is passed unchanged, and the list from the transform service is
        // returned as is.
        List<TmUserResponseDto> userInfoList = ptmTransformService.getAssistantList(workitemId);
        return userInfoList;
    }
}
