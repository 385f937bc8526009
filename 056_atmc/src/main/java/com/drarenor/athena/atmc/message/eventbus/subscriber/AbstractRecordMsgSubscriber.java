/*
 * Shared base for message-recording subscribers, holding the injected services they use. It
 * formats dates for message text and looks up a task's route. It also stores a message for a
 * performer and, when one exists, a copy for that performer's proxy. Subclasses reach all of this
 * through protected members.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.route.RouteMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.service.WorkItemMessageService;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

/**
 * AbstractRecordMsgSubscriber
 */
public abstract class AbstractRecordMsgSubscriber {

    /**
     * Minute-precision, slash-separated pattern; DateTimeFormatter is immutable, so one static
     * instance serves every caller and thread.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    @Autowired
    protected UserService userService;
    @Autowired
    protected MessageUtils messageUtils;
    @Autowired
    protected SendMessageService sendMessageService;
    @Autowired
    protected EocService eocService;
    @Autowired
    protected ActivityDefineMapper activityDefineMapper;
    @Autowired
    protected TenantTokenService tenantTokenService;
    @Autowired
    protected WorkItemMessageService workItemMessageService;
    @Autowired
    protected RouteMapper routeMapper;

    /**
     * Null becomes an empty string, so callers can concatenate without a check; other values lose
     * their seconds when formatted.
     */
    protected String formatDate(LocalDateTime dateTime) {
        return dateTime == null ? "" : dateTime.format(DATE_FORMATTER);
    }

    /**
     * Passes the string through unchanged and only maps null to an empty string, so no
     * reformatting happens.
     */
    protected String formatDate(String dateTime) {
        return dateTime == null ? "" : dateTime;
    }

    protected Long getRouteIdByTask(Task task) {
        // Selects routes whose task_id column equals the task's id; task must be non-null.
        List<Route> routes = routeMapper.selectByMap(Collections.singletonMap("task_id", task.getId()));
        // A null or empty result gives null; with several routes, only the first one the mapper
        // returns is used.
        return routes == null || routes.isEmpty() ? null : routes.get(0).getId();
    }

    /**
     * Records the message for the performer and, when the performer has a proxy, a copy for the proxy.
     */
    protected void sendMsgToPerformerAndAgent(AuthoredUser authoredUser, UserDTO userDTO, String performerId, MessageDO messageDO) {
        // The caller's message object is changed in place, so its user id becomes the performer's.
        messageDO.setUserId(performerId);
        // Without a user record, the name keeps whatever value the caller set.
        if (userDTO != null) {
            messageDO.setUserName(userDTO.getName());
        }
        // The performer's copy is saved before the proxy lookup, so a failing lookup still leaves
        // it stored.
        sendMessageService.saveNewMessage(authoredUser, messageDO);
        ProxyUserResp proxyUser = eocService.getProxyUser(performerId, authoredUser.getToken());
        // A proxy without a user id counts as no proxy.
        if (proxyUser != null && proxyUser.getUserId() != null) {
            MessageDO proxyMessage = new MessageDO();
            // A shallow copy into a fresh object, so the performer's saved message keeps its user;
            // only the id and name differ.
            BeanUtils.copyProperties(messageDO, proxyMessage);
            proxyMessage.setUserId(proxyUser.getUserId());
            proxyMessage.setUserName(proxyUser.getUserName());
            sendMessageService.saveNewMessage(authoredUser, proxyMessage);
        }
    }
}
