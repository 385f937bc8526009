package com.drarenor.athena.executionengine.service.srp;

import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.ServiceResult;

import java.util.List;
import java.util.Map;

/*
* @className: ITransSrp
* @description:
**/
public interface ITransSrp {

    /**
     * 提供给外部执行trans的工具方法
     * @param trans 支持json字符串、trans所在的服务名和api名
     * @param originData 源数据，单条数据是json格式，多条数据是列表格式
     * @return
     */
    ServiceResult runTrans(String trans, String transType, Map<String,Object> headers , Map<String,Object> originData);

    /**
     * 执行trans活动的工具方法
     * @param executeContext
     * @param contextKey 当前加工活动，结构树中的结构标识
     * @param originData 源数据，单条数据是json格式，多条数据是列表格式
     * @return
     */
    ServiceResult runTransByTransAction(ExecuteContext executeContext, String contextKey, Map<String, Object> originData);

    /**
     * 提供给外部执行trans的工具方法
     * @param trans 支持json字符串、trans所在的服务名和api名
     * @param originData 源数据，单条数据是json格式，多条数据是列表格式
     * @param transTargetDataType 目标类型描述
     * @return
     */
    ServiceResult runTrans(String trans, List<Map<String,Object>> originData, Object transTargetDataType);
}
