/*
 * Publishes a low-code page design to a list of tenants and registers the design's tables. publish
 * reads the form, the detail DSL and the launch project from the page design JSON. It turns them
 * into a params object through PageDesignPublishUtil and hands the form and params to
 * pageDesignService.schemaPublish. tbbAuthorize gets an integration token for the current user's
 * tenant, collects the form's table info and calls tbbPublish, throwing BusinessException unless
 * the reply reports success.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.dsl.Dsl;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;
import com.drarenor.athena.athena_deployer_service.domain.form.LaunchProject;
import com.drarenor.athena.athena_deployer_service.domain.param.LcdpPublishParam;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.service.deploy.LcdpService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.PageDesignPublishUtil;
import com.drarenor.athena.base.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @description: 低代码发布实现类
 */
@Slf4j
@Service
public class LcdpServiceImpl implements LcdpService {

    @Autowired
    private PageDesignService pageDesignService;

    @Autowired
    private IamService iamService;

    @Override
    public void publish(LcdpPublishParam lcdpPublishParam) {
        String appToken = lcdpPublishParam.getAppToken();
        List<TenantUser> tenantUsers = lcdpPublishParam.getTenantUsers();
        JSONObject pageDesign = lcdpPublishParam.getPageDesign();
        AthenaUser currentUser = lcdpPublishParam.getCurrentUser();
        // Tenant ids keep the list's order, and duplicates are not removed.
        List<String> tenantIds = tenantUsers.stream()
                .map(t->t.getTenantId()).collect(Collectors.toList());
        Form form = pageDesign.getObject("form", Form.class);
        JSONObject activity = new JSONObject();
        activity.put("code", pageDesign.getString("code"));
        activity.put("name", form.getFormName().getZh_CN());
        // 详细dsl
        Dsl dsl = pageDesign.getObject("detailDsl", Dsl.class);
        // componentId映射
        Map<String, List<String>> compentMapping = PageDesignPublishUtil.handleComponentIdMapping(form);
        // dsl处理后的参数
        JSONObject params = new JSONObject();
        // With no mapping, params stays an empty object and the DSL is not applied, but launch
        // project info is still added below.
        if (compentMapping != null) {
            params = PageDesignPublishUtil.handleDslInfo(dsl, compentMapping);
        }
        // launchProject处理
        LaunchProject launchProject = JSON.parseObject(JSON.toJSONString(pageDesign.get("launchProject")), LaunchProject.class);
        // Adds the launch project info to params in place, so params has to exist before this
        // call, even when it is empty.
        PageDesignPublishUtil.handleLaunchProjectInfo(params, launchProject);

        // The user's own token and the app token are passed separately, and the same form and
        // params go to every listed tenant.
        pageDesignService.schemaPublish(currentUser.getToken(), appToken, tenantIds, form, params);
    }

    @Override
    public void tbbAuthorize(LcdpPublishParam lcdpPublishParam) {
        AthenaUser currentUser = lcdpPublishParam.getCurrentUser();
        String env = lcdpPublishParam.getEnv();
        String application = lcdpPublishParam.getApplication();
        JSONObject pageDesign = lcdpPublishParam.getPageDesign();
        // The integration token comes from the current user's tenant, not from the env or
        // application being published.
        String token = this.iamService.getIntegrationToken(currentUser.getTenantId());
        // 收集表单的表信息
        List<JSONObject> tableInfos = new ArrayList<>();
        Form form = pageDesign.getObject("form", Form.class);
        List<JSONObject> tableInfo = PageDesignPublishUtil.handleTbbTableInfo(form);
        // A null or empty result leaves the list empty, and tbbPublish is still called with no
        // tables.
        if (!CollectionUtils.isEmpty(tableInfo)) {
            tableInfos.addAll(tableInfo);
        }
        // Publishes under the literal scope "application" with the application code taken from the
        // param.
        JSONObject jsonObject = pageDesignService.tbbPublish(token, env, "application", application, tableInfos);
        Integer code = jsonObject.getInteger("status");
        // Throws when the status is missing, when it is anything other than 200, or when
        // response.success is false. The whole reply is serialised into the exception message.
        if (code == null || code != 200 || jsonObject.getJSONObject("response").getBoolean("success") == false) {
            throw new BusinessException(JSON.toJSONString(jsonObject));
        }
    }
}
