/*
 * Contract for these calls: fetching dispatch EocDto entries for a router key and token, invoking
 * a REST call synchronously from an EspSdkReq, and reading an event's change data, metadata and
 * business objects. invokeRestSync declares a checked Exception that callers must handle.
 */
package com.drarenor.athena.cdme.service.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.request.EspSdkReq;
import com.drarenor.athena.esp.sdk.model.ResponseModel;

import java.util.List;

public interface IEspClient {

    List<EocDto> getDispatchEoc(String routerKey, String token);

    ResponseModel invokeRestSync(EspSdkReq request) throws Exception;

    /**
     * 获取变更执行参数和元数据信息
     *
     * @param esbEventReq 事件信息
     * @return 变更内容和元数据信息
     */
    ResultDto<JSONObject> getChangeDataAndMetaInfo(EspSdkReq esbEventReq);

    /**
     * 获取事件包含的所有业务对象数据
     */
    ResultDto<JSONArray> getChangeObjects(EspSdkReq esbEventReq);
}
