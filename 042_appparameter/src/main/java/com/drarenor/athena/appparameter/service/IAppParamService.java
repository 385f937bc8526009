package com.drarenor.athena.appparameter.service;

import com.drarenor.app.eai.pojo.EAIBaseParameter;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.athena.appparameter.params.AppParamMergeParam;
import com.drarenor.athena.appparameter.params.AppParamQueryParam;

import jakarta.validation.Valid;

import java.util.Map;

import org.springframework.validation.annotation.Validated;

/**
 * app param，查询与合并
 */
@Validated
public interface IAppParamService extends DWService {

    /**
     * 查询应用的所有参数
     *
     * @param header EAI执行讯息header
     * @param body   eai参数 查询所需的参数
     * @return EAI执行讯息data，例如：
     * { <br>
     * "param_list": [ <br>
     * {"param_id": "", "param_value": ""}, <br>
     * {"param_id": "", "param_value": ""} <br>
     * ], <br>
     * "update_user_id": "", <br>
     * "update_time": "yyyy-MM-dd HH:mm:ss" <br>
     * }
     * @throws Exception
     */
    @EAIService(id = "app.param.get")
    DWEAIResult getAppParams(Map<String, Object> header, @DWRequestBody @Valid EAIBaseParameter<AppParamQueryParam> body) throws Exception;


    /**
     * 合并应用参数
     *
     * @param header EAI执行讯息header
     * @param body   eai参数 合并所需的参数
     * @return EAI执行讯息data为空
     * @throws Exception
     */
    @EAIService(id = "app.param.update")
    DWEAIResult mergeAppParams(Map<String, Object> header, @DWRequestBody @Valid EAIBaseParameter<AppParamMergeParam> body) throws Exception;
}
