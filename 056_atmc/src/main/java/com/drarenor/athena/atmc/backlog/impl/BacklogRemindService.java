/*
 * Declares the to-do reminder operations. They remind a performer about an existing backlog or
 * about a request alone, announce a new backlog to the task's person in charge or to its
 * performer, and report an overdue backlog. BacklogRemindServiceImpl below implements them.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

/**
 * BacklogRemindService
 */
public interface BacklogRemindService {
    void sendPerformerNoticeBacklog(Object backlogPerformer, Backlog backlog, Task task, AuthoredUser authoredUser);
    void sendPerformerNotice(BacklogPerformerBO backlogPerformerBO, AuthoredUser authoredUser);
    void sendTaskChargerNewBacklog(Backlog backlog, Task task, AuthoredUser authoredUser);
    void sendPerformerNewBacklog(Backlog backlog, Task task, AuthoredUser authoredUser);
    void sendTaskChargerBacklogOverdue(Backlog backlog, Task task, AuthoredUser authoredUser);
}
