/*
 * Registers a task page builder whose behaviour comes entirely from PageBuilderBase; supportKey
 * names the pattern it serves.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

import org.springframework.stereotype.Service;

/**
 * 回复任务建置器
 */
@Service("replyTaskPatternBuilder")
public class ReplyTaskPatternBuilder extends PageBuilderBase<TaskPageDefine> {

    @Override
    public String supportKey() {
        return "webplatform-business-reply-2.0";
    }
}
