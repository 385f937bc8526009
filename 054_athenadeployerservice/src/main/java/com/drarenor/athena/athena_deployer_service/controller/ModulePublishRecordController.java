/*
 * Records module publishes and checks whether a module needs publishing. Both handlers read loose
 * fields from a JSON body and pass them, together with the configured envMode, to AsyncService or
 * ModelDrivenPublish. They share targetTenantId, application, code, serviceCode and modelSchema;
 * the record call also reads sourceType, and the check reads editDate.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.publish.ModelDrivenPublish;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.base.ResultBean;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/modulePublish")
@RestController
public class ModulePublishRecordController {

    @Autowired
    private AsyncService asyncService;

    @Autowired
    private ModelDrivenPublish modelDrivenPublish;

    /**
     * 环境模式
     */
    @Value("${envMode}")
    private String envMode;

    /**
     * 发布记录
     */
    @PostMapping(value = "/record")
    public ResultBean<?> publishRecord(@RequestBody JSONObject modulePublishRecordParam) {
        // Only BusinessException is caught. Any other runtime exception from the service leaves
        // the method and is handled by Spring instead of becoming a -1 result.
        try {
            // fastjson's getString returns null for an absent key, and such nulls are passed to
            // the service unchanged.
            String targetTenantId = modulePublishRecordParam.getString("targetTenantId");
            String application = modulePublishRecordParam.getString("application");
            String code = modulePublishRecordParam.getString("code");
            // The body key is sourceType, but its value is passed in the operateType position of
            // moduleAssignPublishRecord.
            String operateType = modulePublishRecordParam.getString("sourceType");
            String serviceCode = modulePublishRecordParam.getString("serviceCode");
            JSONObject modelSchema = modulePublishRecordParam.getJSONObject("modelSchema");
            // envMode is read from the envMode property once at startup, so every record written
            // by one deployment carries the same environment mode.
            asyncService.moduleAssignPublishRecord(targetTenantId,this.envMode,application,code,operateType,serviceCode,modelSchema);
            return ResultBean.success();
        } catch (BusinessException be) {
            return ResultBean.fail(-1, be.getMessage());
        }
    }

    /**
     * 校验模块是否需要发布
     */
    @PostMapping(value = "/checkIsNeedPublish")
    public ResultBean<?> checkIsNeedPublish(@RequestBody JSONObject modulePublishRecordParam) {
        // There is no try/catch here, so any exception, including one raised while parsing
        // editDate, propagates out of the handler.
        String targetTenantId = modulePublishRecordParam.getString("targetTenantId");
        String application = modulePublishRecordParam.getString("application");
        String code = modulePublishRecordParam.getString("code");
        Date editDate = modulePublishRecordParam.getDate("editDate");
        String serviceCode = modulePublishRecordParam.getString("serviceCode");
        JSONObject modelSchema = modulePublishRecordParam.getJSONObject("modelSchema");
        // The checker's return value becomes the success payload directly, with no conversion in
        // the controller.
        return ResultBean.success(modelDrivenPublish.checkIsNeedPublish(targetTenantId, this.envMode, application, code, editDate, serviceCode, modelSchema));
    }
}
