/*
 * Saves and reads per-application data insight switches through IDataInsightsService. save
 * forwards the request's DataConfig to saveOrUpdate. info uses the request as a filter, fills that
 * same object from the first match or with defaults, and returns it.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.model.dataConfig.DataConfig;
import com.drarenor.athena.agiledataquery.service.IDataInsightsService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/restful/service/agiledataquery/dataConfig")
public class DataInsightsController {

    @Autowired
    private IDataInsightsService dataInsightsService;



    /**
     * 新增/修改 数据洞察配置
     */
    @PostMapping("/save")
    public Object save(@RequestBody DataConfig dataConfig) throws DWBusinessException {
        if (dataConfig == null) {
            throw new DWBusinessException("500", "信息不能为空");
        }

        return dataInsightsService.saveOrUpdate(dataConfig);
    }

    /**
     * 查询数据配置信息
     */
    @PostMapping("/info")
    public Object info(@RequestBody DataConfig dataConfig) throws DWBusinessException {
        if (dataConfig == null) {
            throw new DWBusinessException("500", "信息不能为空");
        }
        List<DataConfig> dataList = dataInsightsService.list(dataConfig);
        // 无配置时返回默认开关值
        if (CollectionUtils.isEmpty(dataList)){
            dataConfig.setEnableDataInsights(false);
            dataConfig.setEnableDataRecommend(false);
            // Search defaults to on only in this branch. A stored record whose enableDataSearch is
            // null yields false below, so "no record" and "record with null" give different
            // answers.
            dataConfig.setEnableDataSearch(true);
        }else {
            // 已有配置时回填第一条配置的信息
            dataConfig.setAppName(dataList.get(0).getAppName());
            // Together with appName above, id and createDate from the first match overwrite
            // whatever the request carried; any further matches are ignored.
            dataConfig.setId(dataList.get(0).getId());
            dataConfig.setCreateDate(dataList.get(0).getCreateDate());
            // Null Boolean flags collapse to false, so a stored enableDataInsights of null returns
            // false instead of failing when unboxed.
            dataConfig.setEnableDataInsights(dataList.get(0).getEnableDataInsights() != null && dataList.get(0).getEnableDataInsights());
            dataConfig.setEnableDataRecommend(dataList.get(0).getEnableDataRecommend() != null && dataList.get(0).getEnableDataRecommend());
            dataConfig.setEnableDataSearch(dataList.get(0).getEnableDataSearch() != null && dataList.get(0).getEnableDataSearch());
        }
        return dataConfig;
    }


}
