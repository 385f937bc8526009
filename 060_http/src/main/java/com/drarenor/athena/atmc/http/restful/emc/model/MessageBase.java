/*
 * Holds the context a message is built from: its creator, task, activity, recipient and backlog.
 * Lombok generates the accessors, and @JsonIgnore keeps all five fields out of any JSON that
 * Jackson writes for this class or its subclasses.
 */
package com.drarenor.athena.atmc.http.restful.emc.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the five fields in the order they are declared.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class MessageBase {
    /**
     * 创建者的authoredUser
     */
    @JsonIgnore
    private AuthoredUser authoredUser;

    /**
     * 任务单对象
     */
    @JsonIgnore
    private Task task;

    /**
     * 流程单节点对象
     */
    @JsonIgnore
    private Activity activity;

    /**
     * 收件人对象
     */
    @JsonIgnore
    private UserDTO targetUser;

    /**
     * 核准时间校验对象
     */
    @JsonIgnore
    private Backlog backlog;
}
