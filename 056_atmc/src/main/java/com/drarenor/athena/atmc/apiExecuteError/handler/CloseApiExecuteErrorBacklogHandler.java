/*
 * Closes all open work for a process when an API execution error carries the CLOSE_BACKLOG key. It
 * builds the process serial number from the app id and key id, then loads that process's unclosed
 * BPM activities. For each activity it marks the backlog closed, sets the activity state, and
 * completes the activity's workitems.
 */
package com.drarenor.athena.atmc.apiExecuteError.handler;

import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.domain.apiExecuteError.ApiExecuteErrorInfo;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class CloseApiExecuteErrorBacklogHandler extends AbstractApiExecuteErrorHandler {

    private static final List<String> supportKeyList = Lists.newArrayList("CLOSE_BACKLOG");


    @Override
    public List<String> getSupportKeyList() {
        return supportKeyList;
    }

    @Override
    public void handle(ApiExecuteErrorInfo apiExecuteErrorInfo) {
        // Only the app id is upper-cased; for example, app id "abc" and key id 42 give "ABC:42".
        String procSerialNum = StringUtils.upperCase(apiExecuteErrorInfo.getAppId()) + ":" + apiExecuteErrorInfo.getKeyId();
        List<BpmActivity> bpmActivities = bpmActivityMapper.selectUnclosedByProcSerialNum(procSerialNum);
        if(CollectionUtils.isNotEmpty(bpmActivities)) {
            for(BpmActivity bpmActivity : bpmActivities){
                // A null element ends the whole handle call, so activities after it in the list
                // are left open.
                if(null == bpmActivity){
                    return;
                }
                // The builder sets only the activity id, which matches the backlog row, and the
                // closed flag.
                Backlog backlog = Backlog.builder().bpmActivityId(bpmActivity.getId()).closed(true).build();
                backlogMapper.updateClosedByBpmActivityId(backlog);
                // state 3: activity closed
                bpmActivityMapper.updateBpmActivityState(bpmActivity.getId(), 3, LocalDateTime.now(), false);
                bpmActivityWorkitemMapper.completeByBpmActivitySqlId(bpmActivity.getId());

            }
        }
    }

}
