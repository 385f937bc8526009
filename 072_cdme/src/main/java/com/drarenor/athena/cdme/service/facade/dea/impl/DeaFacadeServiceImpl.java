/*
 * Gathers change data for a DEA request across every dispatch EOC. The request's rule JSON is
 * parsed once and turned into dynamic time conditions. Each EOC from the ESP client then gets its
 * own request built with the fixed rule ID. The change_objects from every response are appended to
 * one shared DeaResultVo. Metadata is copied from responses only until a non-empty list has been
 * stored. A failed ESP call aborts the whole loop with a business exception.
 */
package com.drarenor.athena.cdme.service.facade.dea.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.LocalTimeUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TimeRangeDto;
import com.drarenor.athena.cdme.pojo.request.DeaDataRequest;
import com.drarenor.athena.cdme.pojo.vo.DeaResultVo;
import com.drarenor.athena.cdme.pojo.vo.SqlReturnMetaInfoVo;
import com.drarenor.athena.cdme.service.client.IEspClient;
import com.drarenor.athena.cdme.service.client.request.EspSdkReq;
import com.drarenor.athena.cdme.service.facade.dea.IDeaFacadeService;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("cdmeDeaFacadeServiceImpl")
public class DeaFacadeServiceImpl implements IDeaFacadeService {
    /**
     * The ESP client supplies both the dispatch EOC list and the change data for each EOC.
     */
    private final IEspClient espClient;
    // 调用esp固定规则ID
    private final String ruleId = "eb2715bf-6f8b-414e-9187-bb568700a698";
    public DeaFacadeServiceImpl(IEspClient espClient) {
        this.espClient = espClient;
    }
    @Override
    public DeaResultVo getDataByDea(DeaDataRequest request) {
        // 1. 解析DEA中的规则
        JSONObject rule = JsonUtil.getObject(request.getRule());
        // 1.1 构建动态条件
        JSONArray dynamicConditions = convertToDynamicConditions(request, rule);

        // 2. 查询eoc列表
        List<EocDto> eocList = espClient.getDispatchEoc(request.getTenantId(), request.getProductName());

        // 3. 获取数据
        DeaResultVo deaResultDto = new DeaResultVo();
        // The EOCs are processed in order and all write into the same deaResultDto. If the EOC
        // list is empty, nothing is added and the result is returned as constructed.
        eocList.stream().forEach(eocDto -> {
            // 3.1 构建调用esp接口入参
            EspSdkReq espSdkReq = buildDataChangeSqlGetRequest(request, eocDto, ruleId, rule, dynamicConditions);
            // 3.2 调用esp接口
            ResultDto<JSONObject> espResp = espClient.getChangeDataAndMetaInfo(espSdkReq);
            // A failed ESP result throws DATA_CHANGE_GET_400, and data already gathered from
            // earlier EOCs is discarded with it.
            if (MonitorHelper.isResultFail(espResp)) {
                throw new BusinessException(ErrorCodeEnum.DATA_CHANGE_GET_400);
            }
            // 3.3 统计结果返回
            JSONArray changeObjects = espResp.getData().getJSONArray("change_objects");
            // addResultData creates the change-object array even when this response has none.
            // After at least one EOC, the result's change objects are therefore never null.
            addResultData(deaResultDto, changeObjects);
            // 3.4 统计元信息返回
            if(CollectionUtil.isEmpty(deaResultDto.getMetaInfo())){
                // Once a non-empty metadata list is stored, the meta_info of later responses is
                // ignored.
                deaResultDto.setMetaInfo(espResp.getData().getJSONArray("meta_info").toJavaList(SqlReturnMetaInfoVo.class));
            }
        });
        return deaResultDto;
    }

    /**
     * 构建动态条件
     * @param request
     * @param rule
     * @return
     */
    private JSONArray convertToDynamicConditions(DeaDataRequest request, JSONObject rule) {
        // 创建当前时间
        LocalDateTime nowTime = LocalDateTime.now();
        // 解析前端传入的时间
        LocalDateTime start = StringUtil.isEmpty(request.getStartTime())? nowTime : LocalTimeUtil.parseTime(request.getStartTime());
        // Both fallbacks use the same nowTime. With neither time given, start equals end and the
        // range has zero length at the current moment.
        LocalDateTime end = StringUtil.isEmpty(request.getEndTime())? nowTime : LocalTimeUtil.parseTime(request.getEndTime());

        // 自定义时间
        TimeRangeDto customTimeDto = new TimeRangeDto(start, end);
        // The rule is parsed with the key cdmeSQL_SCRIPT and the custom range. The result is
        // converted into the dynamic-condition array that is reused for every EOC request.
        return MonitorHelper.transformToDynamicCondition(MonitorHelper.parseDynamicParams(rule, "cdmeSQL_SCRIPT", customTimeDto));
    }

    /**
     * Creates the result's array lazily and appends to it in place, so repeated calls keep adding
     * to the same list.
     */
    private void addResultData(DeaResultVo deaResultDto, JSONArray data) {
        JSONArray changeObjects = deaResultDto.getChangeObjects();
        if (null == changeObjects) {
            changeObjects = new JSONArray();
            deaResultDto.setChangeObjects(changeObjects);
        }

        if (CollectionUtil.isNotEmpty(data)) {
            changeObjects.addAll(data);
        }
    }

    /**
     * Forwards the tenant and product from the request. The ruleId parameter shadows the field,
     * and the caller passes the fixed field value.
     */
    private EspSdkReq buildDataChangeSqlGetRequest(DeaDataRequest request, EocDto eocDto, String ruleId, JSONObject rule, JSONArray dynamicConditions) {
        return MonitorHelper.buildDataChangeSqlGetRequest(ruleId, request.getTenantId(), request.getProductName()
                , dynamicConditions, rule, eocDto);
    }


}
