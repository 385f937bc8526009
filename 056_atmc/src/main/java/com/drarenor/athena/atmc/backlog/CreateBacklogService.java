/*
 * Declares one factory operation that turns a BPM activity workitem, together with its task,
 * activity, step and performer context, into a Backlog record returned to the caller.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

public interface CreateBacklogService {
    /**
     * activityId is a boxed Long and may arrive as null, whereas urgencyLevel and canWithdraw are
     * primitives and always carry a value; stepCode, performerId and performerName travel as their
     * own arguments alongside the step and workitem objects.
     */
    Backlog createBackLogByBpmWorkitem(AuthoredUser loginUser,
                                       Task todoTask,
                                       ActivityDefine activityDefine,
                                       Long activityId,
                                       Activity activity,
                                       BpmActivityStep bpmActivityStep,
                                       BpmActivityWorkitem bpmActivityWorkitem,
                                       String stepCode,
                                       String performerId,
                                       String performerName,
                                       int urgencyLevel,
                                       boolean canWithdraw
                                       );
}
