/*
 * Contract with two calls per tenant and EocDto: one reports whether an active project exists for
 * a router key, the other sends a JSONArray of params and returns a ResultDto.
 */
package com.drarenor.athena.cdme.service.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public interface IScwokerClient {

    /**
     * 判断租户对应事件是否存在执行中的流程当中
     *
     * @param routerKey 路由key
     */
    boolean existActiveProject(String tenantSid, String routerKey, EocDto eocDto);

    /**
     * 向长耗时的执行器发送执行请求
     */
    ResultDto<JSON> processService(String tenantSid, String token, EocDto projectDto, JSONArray params);
}
