/*
 * Builds an alarm record from an ScException plus request data and publishes it to RabbitMQ. send
 * reads the trace id, request token and pinpoint id from the service and logging contexts, fills
 * an ErrorMessageBO, attaches a custom part from buildCustomBO and a joined text from
 * getExceptionMessage, then hands it to RabbitMQProducer with the exchange and routing key from
 * ErrorMessageConfig. Failures while reading the context or publishing are logged rather than
 * thrown.
 */
package com.drarenor.athena.sccommon.mq;

import com.drarenor.app.service.DWServiceChainContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.sccommon.config.ErrorMessageConfig;
import com.drarenor.athena.sccommon.exception.ScCallbackException;
import com.drarenor.athena.sccommon.exception.ScException;
import com.drarenor.athena.sccommon.exception.ScTemplateInstanceException;
import com.drarenor.athena.sccommon.pojo.bo.ErrorMessageBO;
import com.drarenor.athena.sccommon.pojo.bo.ErrorMessageCustomBO;
import com.drarenor.athena.sccommon.pojo.bo.ErrorMessageDTO;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ErrorMessageSender {

    private static final Logger log = LoggerFactory.getLogger(ErrorMessageSender.class);
    @Autowired
    private ErrorMessageConfig errorMessageConfig;
    @Autowired
    private RabbitMQProducer rabbitMQProducer;

    /**
     * Returns the message id from RabbitMQProducer, or null when alarms are disabled in config or
     * publishing fails.
     */
    public String send(ScException se, ErrorMessageDTO errorMessageDTO) {
        if (!errorMessageConfig.isEnabled()) {
            return null;
        }

        String traceId = null;
        String token = null;
        String pinpointId = null;
        // All three lookups share one try block, so if the first throws, the later ones are
        // skipped and stay null; the record is still sent with those fields empty.
        try {
            traceId = DWServiceChainContext.getContext().getTraceElement().getRoot().getId();
            token = (String) DWServiceContext.getContext().getRequestHeader().get("token");
            pinpointId = getPinpointId(se.getErrorCodeEnum().getCode());
        } catch (Exception ex) {
            log.error("发送错误消息到告警平台时获取服务上下文失败", ex);
        }
        ErrorMessageBO errorMessageBO = new ErrorMessageBO();
        errorMessageBO.setIsError(1);
        errorMessageBO.setTraceId(traceId);
        errorMessageBO.setPinpointId(pinpointId);
        errorMessageBO.setAppId(errorMessageConfig.getAppId());
        errorMessageBO.setErrorCode(se.getErrorCodeEnum().getCode());
        // Uses the same yyyy-MM-dd HH:mm:ss pattern as LocalDateTimeConverter.
        errorMessageBO.setCreatedTime(se.getCreateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        errorMessageBO.setToken(token);
        errorMessageBO.setExceptionType(se.getClass().getSimpleName());
        errorMessageBO.setException(getExceptionMessage(se));
        errorMessageBO.setTenantId(errorMessageDTO.getTenantId());
        errorMessageBO.setEocInfo(errorMessageDTO.getEocInfo());
        errorMessageBO.setCustom(buildCustomBO(se, errorMessageDTO));

        try {
            // The debug line runs before the send, so the record is logged even when publishing
            // then fails.
            log.debug("准备发送消息到告警平台：exchange={}, routeKey={}, errorMessageBO={}",
                    errorMessageConfig.getExchange(), errorMessageConfig.getRouteKey(), errorMessageBO);
            return rabbitMQProducer.convertAndSend(errorMessageConfig.getExchange(), errorMessageConfig.getRouteKey(), errorMessageBO);
        } catch (Exception ex) {
            log.error("发送错误消息到告警平台失败：exchange={}, routeKey={}, errorMessageBO={}",
                    errorMessageConfig.getExchange(), errorMessageConfig.getRouteKey(), errorMessageBO, ex);
        }

        return null;
    }

    /**
     * Copies app code and template id from the DTO, then the ids the exception carries: wid and
     * rid for a template-instance exception, only wid for a callback exception, none for other
     * subtypes.
     */
    private ErrorMessageCustomBO buildCustomBO(ScException se, ErrorMessageDTO errorMessageDTO) {
        ErrorMessageCustomBO errorMessageCustomBO = new ErrorMessageCustomBO();
        errorMessageCustomBO.setAppCode(errorMessageDTO.getAppCode());
        errorMessageCustomBO.setTemplateId(errorMessageDTO.getTemplateId());
        if (se instanceof ScTemplateInstanceException) {
            ScTemplateInstanceException tie = (ScTemplateInstanceException) se;
            errorMessageCustomBO.setWid(tie.getWid());
            errorMessageCustomBO.setRid(tie.getRid());
        } else if (se instanceof ScCallbackException) {
            ScCallbackException sce = (ScCallbackException) se;
            errorMessageCustomBO.setWid(sce.getWid());
        }
        return errorMessageCustomBO;
    }

    /**
     * Joins with a full-width semicolon the code's message, the detail message when it differs,
     * any wid/rid text, the code's solution and, when enabled, cause details. Example: code
     * message "A", detail "A", a callback exception with wid "w1" and solution "S" give "A；wid =
     * w1；S".
     */
    private String getExceptionMessage(ScException se) {
        String errorMessage = se.getErrorCodeEnum().getMessage();
        String detailMessage = se.getMessage();

        List<String> messages = new ArrayList<>();

        messages.add(errorMessage);

        // Objects.equals treats two nulls as equal, so a null detail is added only when the code
        // message is non-null.
        if (!Objects.equals(errorMessage, detailMessage)) {
            messages.add(detailMessage);
        }

        if (se instanceof ScTemplateInstanceException) {
            ScTemplateInstanceException tie = (ScTemplateInstanceException) se;
            messages.add("wid = " + tie.getWid() + ", rid = " + tie.getRid());
        } else if (se instanceof ScCallbackException) {
            ScCallbackException sce = (ScCallbackException) se;
            messages.add("wid = " + sce.getWid());
        }

        // Added even when null, in which case String.join writes the text null.
        messages.add(se.getErrorCodeEnum().getSolution());

        // Cause details come only from the exception's instructors map and only when the config
        // flag is on; a missing or empty map adds nothing.
        if (errorMessageConfig.isEnableCauseStackTrace() && !CollectionUtils.isEmpty(se.getInstructors())) {
            Map<String, Object> instructors = se.getInstructors();
            Object message = instructors.get("message");
            Object stackTrace = instructors.get("stackTrace");
            Object rootCauseMessage = instructors.get("rootCauseMessage");
            Object rootCauseStackTrace = instructors.get("rootCauseStackTrace");
            // Both message and stackTrace must be present; the root-cause entries are optional and
            // print as null when absent.
            if (message != null && stackTrace != null) {
                String causeStackTrace = String.format("message = %s, stackTrace = %s, rootCauseMessage = %s, rootCauseStackTrace = %s", message, stackTrace, rootCauseMessage, rootCauseStackTrace);
                messages.add(causeStackTrace);
            }
        }

        return String.join("；", messages);
    }

    /**
     * The code argument is used only in the log line; the id comes from the Log4j ThreadContext
     * key PtxId, falling back to the SLF4J MDC when that is null or empty, and may still be null.
     */
    private String getPinpointId(String code) {
        log.info("Get pinpoint tracking ID: code = {}", code);
        String pinpointId = ThreadContext.get("PtxId");
        if (StringUtils.isEmpty(pinpointId)) {
            pinpointId = MDC.get("PtxId");
        }
        log.info("Get pinpoint tracking ID: pinpointId = {}", pinpointId);
        return pinpointId;
    }
}
