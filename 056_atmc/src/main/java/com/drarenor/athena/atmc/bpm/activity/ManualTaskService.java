/*
 * Declares manual-task operations on behalf of a user: two that apply state changes for a list of
 * calendar BPM activity steps, a plain one and a WithBK one, plus a TaskState lookup by backlog
 * id.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.CalendarBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.TaskState;

import java.util.List;

/**
 * ManualTaskService
 */
public interface ManualTaskService {
    void manualTaskActivityStateChanged(AuthoredUser authoredUser, List<CalendarBpmActivityStepDTO> calendarBpmActivityStepList);
    void manualTaskActivityStateChangedWithBK(AuthoredUser authoredUser, List<CalendarBpmActivityStepDTO> calendarBpmActivityStepList);
    TaskState getActivityState(AuthoredUser authoredUser, Long backlogId);
}
