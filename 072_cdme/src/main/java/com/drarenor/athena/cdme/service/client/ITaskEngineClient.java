/*
 * Contract for creating a project for a tenant from an EocDto and a JSONArray of changes.
 */
package com.drarenor.athena.cdme.service.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public interface ITaskEngineClient {


    ResultDto<JSON> createProject(String tenantSid, EocDto projectDto, JSONArray changes);
}
