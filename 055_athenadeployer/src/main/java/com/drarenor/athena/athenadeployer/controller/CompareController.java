/*
 * Rebuilds one application's designer data from its Git branch and publishes the result to the
 * runtime database, and also offers a check of a router key against an environment. The compile
 * endpoint first drops skipped names and names that escape the designer data directory. It then
 * takes a per-application Redis lock and runs fixed steps: delete the old data, clone, clear the
 * temporary data, compile, publish, apply differences, and run the after-publish services. Any
 * exception after that point becomes a generic failure result. The finally block releases the lock
 * only when a token was obtained.
 */
package com.drarenor.athena.athenadeployer.controller;

import com.drarenor.athena.athenadeployer.config.GitLabConfig;
import com.drarenor.athena.athenadeployer.config.redis.RedisLock;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.ApplicationV2;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.AthenaDataService;
import com.drarenor.athena.athenadeployer.service.CompareService;
import com.drarenor.athena.athenadeployer.service.DesignerDataService;
import com.drarenor.athena.athenadeployer.service.JGitService;
import com.drarenor.athena.athenadeployer.service.PublishAfterService;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/compare")
@Slf4j
public class CompareController {
    @Autowired
    private GitLabConfig gitLabConfig;
    @Autowired
    private JGitService jGitService;
    @Autowired
    private DesignerDataService designerDataService;
    @Autowired
    private AthenaDataService athenaDataService;
    @Autowired
    private RedisLock redisLock;
    @Autowired
    private PublishAfterService publishAfterService;
    @Autowired
    private CompareService compareService;
    @Autowired
    private BackendApiHelper backendApiHelper;

    /**
     * Names in this list return success at once, with no lock, no clone and no compile;
     * List.contains matches exact, case-sensitive strings.
     */
    private static final List<String> noNeedApp = Arrays.asList("snm", "ApplicationEnhance1_test", "dtddemo3", "athena_task_MO", "DCP1");

    @PostMapping("compileAppForTransferData")
    public synchronized ResultBean<?> compileAppForTransferData(@RequestBody ApplicationV2 application) {
        // Lock token. It stays null unless tryLock succeeds, and the finally block relies on that
        // to decide whether to unlock.
        String updateApplication = null;
        if (noNeedApp.contains(application.getApplication())) {
            log.info("----------------------------------跳过应用:{}--------------------------------", application.getApplication());
            return ResultBean.success("Skip application!");
        }
        // The name is later appended to the designer data path as the clone target, so names that
        // would resolve outside that directory, or onto it, are refused before any lock or
        // deletion.
        if (!isInsideDesignerDataPath(application.getApplication())) {
            return ResultBean.fail(-1, "Invalid application!");
        }

        try {

            // The lock key is per application; the method is synchronized because the designer and
            // temp data directories are shared, so different applications compile one at a time.
            // The lease is 5 * 60 * 1000 = 300000 ms, which is five minutes. A null token means
            // another holder has the key.
            updateApplication = redisLock.tryLock("updateApplication" + application.getApplication(), 5 * 60 * 1000L);
            // 应用锁
            if (updateApplication != null) {
                log.info("=======拿到初始化租户的锁updateApplication:{}=======", updateApplication );

                // 1.删除旧designerData
                designerDataService.deleteDesignerData();

                // 2. 拉取最新的application代码
                String applicationUrl = gitLabConfig.getApplication().get(application.getApplication());

                try {
                    // The clone target is the same path that isInsideDesignerDataPath validated,
                    // and the branch comes straight from the request.
                    jGitService.cloneRemoteRepository(gitLabConfig.getUrl() + "/" + applicationUrl,application.getBranch(), Constant.DESIGNER_DATA_PATH + File.separator + application.getApplication());
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    // A clone failure returns the exception's own message rather than the generic
                    // one. The return sits inside the outer try, so the finally block still
                    // releases the lock.
                    return ResultBean.fail(-1, e.getMessage());
                }
                // 3.删除临时athenaData
                athenaDataService.deleteTempAthenaData();

                // 4.编译designerData
                designerDataService.compileDesignerData(application.getApplication());

                // 5.发布迁移数据到运行时库
                athenaDataService.publishTransferDataToRuntimeDb(application.getApplication(), application.getVersion());

                // 6.更新差异数据
                athenaDataService.modifyDifferenceData(application.getApplication(), application.getVersion());

                log.info("=======" + application.getApplication() + "更新完成开始后续动作=======");
                // 7.更新租户字段-实体的依赖关系
                publishAfterService.createTenantEntityDependency(application.getApplication());

                // 8.重置缓存
                publishAfterService.cacheReset();
                // 9.更新数据地图
                publishAfterService.dataMapGraphRebuild();
            } else {
                // 没有拿到发布的锁，代表其他实例正在初始化
                log.info("=======没有拿到发布的锁updateApplication" + application.getApplication() + "，应用的其他实例正在初始化=======");
                return ResultBean.fail(-1, "The current application is being compiled, please wait!");
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Every step from the deletion onward reaches this handler on failure. Work already
            // done, such as the deleted designer data, is not restored here.
            return ResultBean.fail(-1, "Compilation and comparison of application data are abnormal, please check!");
        } finally {
            // 释放锁
            if (null != updateApplication) {
                log.info("释放锁updateApplication：{}", updateApplication);
                // The unlock passes the same key string as tryLock, together with the token that
                // tryLock returned.
                redisLock.unlock("updateApplication" + application.getApplication(), updateApplication);
            }
        }

        return ResultBean.success();
    }

    /**
     * Example: if the base resolves to /d, then "app" gives /d/app and passes. "../x" normalizes
     * to /x and fails startsWith. "" and "." normalize to /d itself and fail the equality check. A
     * path string the platform cannot parse throws InvalidPathException and yields false.
     */
    private static boolean isInsideDesignerDataPath(String application) {
        try {
            Path base = Paths.get(Constant.DESIGNER_DATA_PATH).toAbsolutePath().normalize();
            Path target = Paths.get(Constant.DESIGNER_DATA_PATH + File.separator + application).toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * 测试指定环境下的router key
     */
    @GetMapping("testKgRouterKey")
    public ResultBean<?> testKgRouterKey(@RequestParam String env, String routerKey) {
        try {
            // A pass means only that the helper returned without throwing; any exception's message
            // becomes the failure text.
            backendApiHelper.testKgRouterKey(env, routerKey);
            return ResultBean.success("接口通过");
        } catch (Exception e) {
            return ResultBean.fail(-1, e.getMessage());
        }
    }

}
