/*
 * Lets a job run with an authenticated user on threads that may have none, such as scheduler
 * threads.
 */
package com.drarenor.athena.uibot.config;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.iam.sdk.manager.IamManager;

/**
 * 定时任务线程没有登录用户: 以集成账号登录(IamManager.queryApiVirtualToken)后执行, 结束后清除;
 * 已有登录用户(经 ToolController 手动执行)时照常执行
 */
public final class ScheduledSignIn {

    /**
     * 词条任务读取的是 SYSTEM 租户发布的定义
     */
    private static final String TENANT_ID = "SYSTEM";

    private ScheduledSignIn() {
    }

    public static void run(Runnable job) {
        // A user already present is kept and is not cleared afterwards, so the caller's context
        // survives.
        if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
            job.run();
            return;
        }
        AppAuthContextHolder.getContext().setAuthoredUser(IamManager.queryApiVirtualToken(TENANT_ID));
        try {
            job.run();
        } finally {
            // Runs even when the job throws, so the next job on this thread starts without the
            // integration user.
            AppAuthContextHolder.clearContext();
        }
    }
}
