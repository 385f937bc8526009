/*
 * Shared constants for the knowledge-graph module: a static application thread pool, default
 * tenant and version values, environment mode names, and status codes grouped in nested interfaces
 * for mechanism design state, API actions, task levels and types, data-entry sources and app
 * notices.
 */
package com.drarenor.athena.knowledgegraph.constant;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public interface Constants
{
    /**
     * The pool starts threads up to 30 core, queues the next 100 tasks, and only then grows toward
     * 200 threads; idle extra threads exit after 60 seconds. Example: with 30 busy threads and 100
     * queued tasks, task 131 adds thread 31. At 200 threads and a full queue, task 301 runs on the
     * submitting thread under CallerRunsPolicy, which slows the caller instead of rejecting the
     * task.
     */
    ExecutorService APP_EXECUTE_POOL = new ThreadPoolExecutor(
            30,
            200,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );
    String defaultTenantId = "athenaPaasW";
    String RELATED_APP_EXPIRED = "RELATED_APP_EXPIRED";
    String USER_INTEGRITY_CHECK_SWITCH = "userIntegrityCheck";
    /*并行空间创建时初始化paradigm开关标识*/
    String PARADIGM_INIT_SWITCH = "paradigmInitSwitch";
    String tenantDefaultVersion = "2.0";
    String ENV_MODE_PASS = "AliTest-PAAS";
    String ENV_MODE_HW_TEST = "HuaweiTest-TEST";
    String ENV_MODE_HW_PROD = "HuaweiProd-TEST";
    String ADP_MODE_PASS = "AliTest-PAAS";
    String TBB_MODE_PASS = "HuaweiTest-TEST";
    String ENV_MODE_AZURE_TEST = "AzureTest-TEST";
    String ENV_MODE_AZURE_PROD = "AzureProd-TEST";
    /*虚拟用户的标识*/
    String VIRTUAL_USER = "virtual";
    /*智能调整整合服务虚拟用户的标识*/
    String INTEGRATION_USER = "integration";

    int API_STATUS_DRAFT = 1;
    int API_STATUS_DEV = 3;
    int API_STATUS_CONFIRMED = 4;
    int TOPIC_EFFECTIVE_STATUS = 1;
    int TOPIC_INVALID_STATUS = 0;
    String TOPIC_APPLICATION = "common";
    interface MechanismDesignState{
        int DELETE = -1;
        int UNPUBLISHED = 0;
        int PUBLISHED = 1;
    }

    interface ApiAction{
        String ACTION_ID_PREFIX = "esp_wbj";
        String PHP_TASK_PREPROJECT_COMPLETION_RATE = "bm.php.task.preproject.completion.rate.get";
        String PHP_TASK_START_BEFORE_WARNING = "bm.php.task.start.before.warning.get";
        String PHP_TASK_OVERDUE_WARNING = "bm.php.task.overdue.warning.get";
        String PHP_TASK_OVERDUE_WARNING_PARAM_CODE = "Teaser_cycles_code";
        String PHP_TASK_OVERDUE_WARNING_TIME = "03:10";
        String BEFORE_TASK_DAY="before_task_day";
        String code = "phpApi";
    }

    interface TaskLevel{
        String tenant = "tenant";
    }

    interface TaskLevelType{
        String modify = "modify";
        String add = "add";
    }

    interface TaskType{
        String BUSINESS = "BUSINESS";
        String FEEDBACK = "FEEDBACK";
        String REPORT = "REPORT";
        String MECHANISM = "MECHANISM";
    }

    interface DataEntrySourceType{
        int PROJECT=1;
        int TASK=2;
    }

    interface AppNoticeType{
        String CLEAN = "clean";
        String RENEW = "renew";
        String EXPIRE = "expire";
        /**
         * Retention window for app notices, in days.
         */
        int RETAIN_DAYS = 90;
    }

}
