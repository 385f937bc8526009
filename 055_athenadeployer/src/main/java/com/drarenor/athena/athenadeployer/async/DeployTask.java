package com.drarenor.athena.athenadeployer.async;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.compile.CompileVersion;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployerProgressService;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
@Accessors(chain = true)
public class DeployTask implements Runnable{

    private Map<String,String> applicationCompileVersionMap = new HashMap<>();

    private List<String> applicationList;

    private List<String> tenantIdList;

    private String currentVersion;

    private AthenaUser athenaUser;

    private Boolean copyOtherApplication;

    private String deployVersion;

    private DesignerApiHelper designerApiHelper;

    private BackendApiHelper backendApiHelper;

    private DeployerService deployerService;

    private DeployerProgressService deployerProgressService;

    private RedisCache redisCache;


    /**
     * 构造方法
     */
    public DeployTask(List<String> applicationList, String currentVersion,
                      String deployVersion, Boolean copyOtherApplication, AthenaUser athenaUser){
        this.applicationList = applicationList;
        this.currentVersion = currentVersion;
        this.deployVersion = deployVersion;
        this.athenaUser = athenaUser;
        this.copyOtherApplication = copyOtherApplication;
    }


    /**
     * 异步任务方法
     */
    @Override
    public void run() {
        Iterator<String> iterator = applicationList.iterator();

        while (iterator.hasNext()) {
            String application = iterator.next();
            //获取app最新编译版本
            ResultBean<JSONObject> resultBean = designerApiHelper.queryCompileVersion(application).toJavaObject(ResultBean.class);
            JSONObject data = resultBean.getData();
            CompileVersion compileVersionObj = data.toJavaObject(CompileVersion.class);
            DecimalFormat decimalFormat = new DecimalFormat("0000");
            // The version string is minor version, a dot, then the major version padded to four
            // digits, e.g. minor 3 and major 12 give "3.0012".
            String compileVersion = compileVersionObj.getMinorVersion() + "."
                    + decimalFormat.format(compileVersionObj.getMajorVersion());

            //查询gateway是否部署过此版本的app
            JSONObject jsonObject = deployerService.queryGlobalVersion(this.currentVersion);
            JSONObject appCompileVersionMap = jsonObject.getJSONObject("applicationCompileVersionMap");
            if(MapUtil.isNotEmpty(appCompileVersionMap)){
                String appVersion = appCompileVersionMap.getString(application);
                // An application is skipped only when the gateway already records exactly this
                // compile version for it; a blank or different value leads to a new deploy.
                if(StrUtil.isNotBlank(appVersion) && appVersion.equals(compileVersion)) {
                    //部署过此版本的app 直接跳过该app
                    log.info("{}版本的{}已部署过，无需重复部署",compileVersion,application);
                    // Removing through the iterator is what allows the list to shrink during the
                    // loop without a ConcurrentModificationException.
                    iterator.remove();
                    continue;
                }
            }
            //没部署过则直接发布app到gateway
            JSONObject responseObj = backendApiHelper.deploy(application, compileVersion, this.currentVersion, deployVersion, copyOtherApplication, this.athenaUser, "HuaweiTest-TEST", tenantIdList);
            // This message triggers removal of the deploy record for deployVersion; the application
            // is then dropped without recording its version, and the loop moves on.
            if ("旧版数据复制失败!".equals(responseObj.getString("msg"))) {
                //直接删除应用部署记录
                deployerProgressService.deleteApplicationVersion(deployVersion);
                redisCache.delete("DEPLOY_PROCESS", application);
                iterator.remove();
                continue;
            }

            // Only deployed applications are added here; skipped ones never appear in this map.
            applicationCompileVersionMap.put(application, compileVersion);
            //清除Redis中该应用的部署进度
            redisCache.delete("DEPLOY_PROCESS", application);

        }
    }

}
