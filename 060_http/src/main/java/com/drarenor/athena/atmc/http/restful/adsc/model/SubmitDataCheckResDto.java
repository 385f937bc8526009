/*
 * Holds the adsc result of a submit check: whether any check failed, the per-item details and the
 * initial card data.
 */
package com.drarenor.athena.atmc.http.restful.adsc.model;

import com.google.common.collect.Maps;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 提交数据检验结果
 */
@Data
public class SubmitDataCheckResDto implements Serializable {

    /**
     * 是否有异常
     */
    private boolean existWrong;

    /**
     * 校验数据详情信息
     */
    private List<SubmitDataCheckSIngleResDto> resultDetail;

    /**
     * 初始卡片数据
     */
    private Map<String,Object> initData;

    /**
     * Builds a new HashMap holding only existWrong and resultDetail; initData is left out, and the
     * resultDetail list is put in by reference.
     */
    public Map<String,Object> converToMap(){
        Map<String,Object> map = Maps.newHashMap();
        map.put("existWrong",existWrong);
        map.put("resultDetail",resultDetail);
        return map;
    }
}
