/*
 * Forwards a custom publish request to the backend after completing it with data from the
 * development platform. Using the current user's token, it loads the compiled package by its code
 * and the application by its code. It then fills the request with that package, the package's
 * version, a fixed deploy version "1.0" and the application's token.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.CustomPublishService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class CustomPublishServiceImpl implements CustomPublishService {

    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Override
    public void publish(CustomPublishParam customPublishParam) {
        // The user's token authorizes both lookups on the development platform.
        AthenaUser user = AthenaUserLocal.getUser();

        //从开发平台获取compileData
        JSONObject compiledData = designerApiHelper.queryCompiledDataByCode(customPublishParam.getCompileDataCode(), user.getToken());

        //从开发平台获取appToken
        ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(customPublishParam.getApplication(), AthenaUserLocal.getUser().getToken());

        //组装部署参数
        customPublishParam.setCompileData(compiledData)
                .setCompileVersion(compiledData.getString("version"))
                .setDeployVersion("1.0")
                .setAppToken(applicationPO.getAppToken());

        backendApiHelper.customPublish(customPublishParam);
    }

}
