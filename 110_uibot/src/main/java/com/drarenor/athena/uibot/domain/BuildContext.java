/*
 * Holds the inputs for one form build: the form, query results, API metadata, page definition and
 * execution context. It also derives two flags from them. isOrder and readOnly are computed the
 * first time their getters run while still null, and the result is then cached. The page
 * definition and execution context should therefore be set before the first call. Setting a flag
 * back to null makes the next get recompute it.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

@Getter
@Setter
public class BuildContext {
    private DynamicForm dynamicForm;
    private QueryResultSet queryResultSet;
    private ApiMetadata apiMetadata;
    private PageDefine pageDefine;
    private ExecuteContext executeContext;
    private Boolean isOrder;
    private String parentComponentType;
    private Boolean readOnly = null;


    public Boolean getIsOrder() {
        // 如果为空，自动计算
        if (isOrder == null) {
            // The value is cached, so later changes to the execute context or page definition are
            // not seen unless isOrder is reset to null.
            isOrder = justIsOrder(this);
        }
        return isOrder;
    }

    public static Boolean justIsOrder(BuildContext buildContext) {
        // 如果运行过程为空，就是流程运行
        if (buildContext == null || buildContext.getExecuteContext() == null || buildContext.pageDefine == null) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getReadOnly() {
        // 如果为空，自动计算
        if (readOnly == null) {
            readOnly = justIsReadOnly(this);
        }
        return readOnly;
    }

    public static Boolean justIsReadOnly(BuildContext buildContext) {
        // 如果运行过程为空，就是流程运行
        if (buildContext == null || buildContext.getExecuteContext() == null || buildContext.pageDefine == null) {
            return false;
        } else {
            // Only task pages can be read-only; any other page definition with both contexts
            // present falls through to false.
            if (buildContext.pageDefine instanceof TaskPageDefine) {
                // The backlog is read from the page definition's own execute context, which may
                // differ from the one held in this build context.
                if (buildContext.pageDefine.getExecuteContext() == null
                        || buildContext.pageDefine.getExecuteContext().getTaskWithBacklogData() == null
                        || buildContext.pageDefine.getExecuteContext().getTaskWithBacklogData().getBacklog() == null
                        || buildContext.pageDefine.getExecuteContext().getTaskWithBacklogData().getBacklog().size() == 0) {
                    // BacklogData为null 或者为0表示无用户上下文
                    return false;
                }
                // The shelved state is matched case-sensitively and is checked before the
                // performer, so a shelved task with a backlog is read-only for everyone.
                if (StringUtils.equals("shelved", buildContext.pageDefine.getDataStateCode())) {
                    return true;
                }
                // Only the first backlog entry's performer is compared with the signed-in user.
                String backlogPerformerId = buildContext.pageDefine.getExecuteContext().getTaskWithBacklogData().getBacklog().get(0).getPerformerId();
                AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
                String userId = authoredUser.getUserId();

                // 表示超管貌似并非是执行人，此时需要做对应的处理
                boolean isSuperAndTaskEngine = BooleanUtils.isTrue(buildContext.getExecuteContext().getIsSuperAdmin())
                        && "PTM".equalsIgnoreCase(buildContext.getExecuteContext().getDataFrom());


                // A user who is not the performer sees a shared task as read-only, unless they are
                // a super admin and the data comes from PTM.
                if (!userId.equals(backlogPerformerId) && buildContext.getExecuteContext().isShared() && !isSuperAndTaskEngine) {
                    return true;
                }

                TaskPageDefine taskPageDefine = (TaskPageDefine) buildContext.pageDefine;
                if (taskPageDefine.getFinished() != null && taskPageDefine.getFinished().booleanValue()) {
                    return true;
                }

                // Completed is checked on both the build's execute context and the page
                // definition, ignoring case; either match makes the page read-only.
                if (buildContext.getExecuteContext() != null && buildContext.getExecuteContext().getDataStateCode() != null) {
                    if (buildContext.getExecuteContext().getDataStateCode().equalsIgnoreCase("completed")) {
                        return true;
                    }
                }
                if (buildContext.getPageDefine() != null && buildContext.getPageDefine().getDataStateCode() != null) {
                    if (buildContext.getPageDefine().getDataStateCode().equalsIgnoreCase("completed")) {
                        return true;
                    }
                }

            }

            return false;
        }
    }
}
