/*
 * Turns failures into CustomErrorCode pairs of code and message. It does this either by
 * regex-scanning text that holds escaped JSON, or by unwrapping a Cadence workflow exception and
 * reading the activity exception underneath. The exception path strips the WorkflowException and
 * one ChildWorkflowFailureException layer, then extractInner picks a parser by cause type. ESP
 * messages are parsed as JSON, HTTP response bodies are read for error fields, and JS or business
 * exceptions get a code built from the application code. Codes of the form P.<name>.9999.9999
 * replace an ESP code of -1, the two instance-not-found routing codes, and JS or business
 * failures. On the exception path, failures inside each branch are caught and produce null.
 */
package com.drarenor.athena.sccommon.util;

import com.alibaba.fastjson.JSONException;
import com.drarenor.athena.sccommon.constant.CustomErrorCode;
import com.drarenor.athena.sccommon.exception.BusinessException;
import com.drarenor.athena.sccommon.exception.EspActivityException;
import com.drarenor.athena.sccommon.exception.HttpActivityException;
import com.drarenor.athena.sccommon.exception.JsActivityException;
import com.drarenor.loadbalance.util.HttpRouteUtils;
import com.uber.cadence.client.WorkflowException;
import com.uber.cadence.workflow.ChildWorkflowFailureException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public final class ErrorMessageUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorMessageUtil.class);
    /**
     * Matches errorCode whose quotes are backslash-escaped, as in JSON nested inside a JSON
     * string. It captures only a four-part dotted code such as P.APP.0001.0002, so a code with
     * fewer or more parts is not found.
     */
    private static final Pattern errorCodePattern = Pattern.compile("\\\\\"errorCode\\\\\"\\s*:\\s*\\\\\"(\\w+\\.\\w+\\.\\w+\\.\\w+)\\\\\"");
    /**
     * Captures the escaped errorMessage value up to the next escaped quote; an unescaped double
     * quote inside the message stops the match.
     */
    private static final Pattern errorMessagePattern = Pattern.compile("\\\\\"errorMessage\\\\\"\\s*:\\s*\\\\\"([^\"]*)\\\\\"");

    public static String extractErrorCode(String content) {
        Matcher errorCodeMatcher = errorCodePattern.matcher(content);
        // find() takes only the first occurrence, and no match gives null rather than an empty
        // string.
        String errorCode = errorCodeMatcher.find() ? errorCodeMatcher.group(1) : null;
        return errorCode == null ? null : errorCode.trim();
    }

    public static String extractErrorMessage(String content) {
        Matcher errorMessageMatcher = errorMessagePattern.matcher(content);
        String errorMessage = errorMessageMatcher.find() ? errorMessageMatcher.group(1) : null;
        return errorMessage == null ? null : errorMessage.trim();
    }

    public static CustomErrorCode extract(String content) {

        String errorCode = extractErrorCode(content);
        String errorMessage = extractErrorMessage(content);

        // Example: content holding \"errorCode\":\"P.APP.0001.0002\",\"errorMessage\":\"bad\"
        // yields code P.APP.0001.0002 with message bad. Without a code the result is null even if
        // a message was found. A code without a message keeps a null message.
        return StringUtils.hasText(errorCode) ? new CustomErrorCode(errorCode, errorMessage) : null;
    }

    /**
     * Branches are tried in order on the runtime type of the cause. An ESP or HTTP payload lacking
     * the expected keys falls through to the later type checks, and a cause matching nothing
     * reaches the final null.
     */
    private static CustomErrorCode extractInner(String workflowExceptionApplicationCode, Throwable actualCauseThrowable) {

        if (actualCauseThrowable == null) {
            return null;
        }

        if(actualCauseThrowable instanceof EspActivityException) {
            EspActivityException espActivityException = (EspActivityException) actualCauseThrowable;
            String message = espActivityException.getMessage();
            try {
                // The exception message is expected to be a JSON object; plain text raises
                // JSONException and yields null without logging.
                Map<String,Object> espMessage = JsonUtil.getObject(message,Map.class);
                // Two layouts are accepted. The first is std_data.execution at the top level,
                // tried first; the second is the same structure inside a JSON string under
                // bodyJsonString, tried when the first is absent or has no execution.
                if(espMessage.containsKey("std_data")){
                    Map<String,Object> stdData = (Map<String,Object>)espMessage.get("std_data");
                    if(stdData.containsKey("execution")){
                        Map<String,Object> execution =(Map<String,Object>)stdData.get("execution");
                        String code = (String)execution.get("code");
                        // A code of -1 becomes a generic code for the service product, or for the
                        // workflow's application code when no product is set. For example, a null
                        // serviceProd and application code ABC give P.ABC.9999.9999.
                        if("-1".equals(code)){
                            if(espActivityException.getServiceProd() == null){
                                code = "P."+workflowExceptionApplicationCode+".9999.9999";
                            }else {
                                code = "P."+espActivityException.getServiceProd()+".9999.9999";
                            }
                        }
                        String description = (String)execution.get("description");
                        // For the routing instance-not-found code, the description must start with
                        // the matching constant message, and the text after that prefix is the
                        // host name. For example, the prefix followed by svc-a gives
                        // P.svc-a.9999.9999. A shorter or null description throws and is logged by
                        // the generic catch.
                        if(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                            String hostName = description.substring(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                            code = "P."+hostName+".9999.9999";
                        }
                        // Same rewrite for the state-mode variant, taking a service id from the
                        // description suffix.
                        if(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                            String serviceId = description.substring(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                            code = "P."+serviceId+".9999.9999";
                        }
                        // A missing or blank code yields null even when a description exists.
                        return StringUtils.hasText(code) ? new CustomErrorCode(code, description) : null;
                    }
                }
                if(espMessage.containsKey("bodyJsonString")){
                    String bodyJsonStringString = (String) espMessage.get("bodyJsonString");
                    Map<String, Object> bodyJsonStringMap = JsonUtil.getObject(bodyJsonStringString, Map.class);
                    // Here std_data is read without a containsKey check, so an inner body without
                    // it throws and is handled by the generic catch.
                    Map<String,Object> stdData = (Map<String,Object>)bodyJsonStringMap.get("std_data");
                    // The -1 and routing rewrites below repeat the top-level branch step for step,
                    // so a change to one belongs in both.
                    if(stdData.containsKey("execution")){
                        Map<String,Object> execution =(Map<String,Object>)stdData.get("execution");
                        String code = (String)execution.get("code");
                        if("-1".equals(code)){
                            if(espActivityException.getServiceProd() == null){
                                code = "P."+workflowExceptionApplicationCode+".9999.9999";
                            }else {
                                code = "P."+espActivityException.getServiceProd()+".9999.9999";
                            }
                        }
                        String description = (String)execution.get("description");
                        if(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                            String hostName = description.substring(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                            code = "P."+hostName+".9999.9999";
                        }
                        if(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                            String serviceId = description.substring(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                            code = "P."+serviceId+".9999.9999";
                        }
                        return StringUtils.hasText(code) ? new CustomErrorCode(code, description) : null;
                    }


                }

            }catch (JSONException e){
                // Unparseable JSON is an expected case and returns null without logging.
                return null;
            }catch (Exception e){
                // Failures such as a failed cast, a missing nested map or a too-short description
                // are logged with the message only, without the stack trace.
                LOGGER.error("ErrorMessageUtil extract exception:"+e.getMessage());
                return null;
            }


        }
        if(actualCauseThrowable instanceof HttpActivityException){

            HttpActivityException httpActivityException = (HttpActivityException) actualCauseThrowable;
            String responseBody = httpActivityException.getResponseBody();
            try {
                // The response body must parse to a JSON object, and a top-level errorCode takes
                // precedence over a nested response object.
                Map<String,Object> responseBodyMap = JsonUtil.getObject(responseBody,Map.class);
                if(responseBodyMap.containsKey("errorCode")){
                    String errorCode = "";
                    // The message stays empty when its key is absent, so the pair never carries
                    // null from that case.
                    String errorMessage = "";
                    errorCode = (String) responseBodyMap.get("errorCode");
                    if(responseBodyMap.containsKey("errorMessage")){
                        errorMessage = (String) responseBodyMap.get("errorMessage");
                    }
                    // Routing not-found codes are rewritten as in the ESP branch, with the host
                    // name or service id taken from the message suffix.
                    if(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE.equals(errorCode)){
                        String hostName = errorMessage.substring(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                        errorCode = "P."+hostName+".9999.9999";
                    }
                    if(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE.equals(errorCode)){
                        String serviceId = errorMessage.substring(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                        errorCode = "P."+serviceId+".9999.9999";
                    }
                    return StringUtils.hasText(errorCode) ? new CustomErrorCode(errorCode, errorMessage) : null;

                }else if(responseBodyMap.containsKey("response")) {
                    // The nested response layout applies no routing rewrite. Its code is returned
                    // as read, and a missing or blank code yields null.
                    Map<String,Object> response = (Map<String,Object>)responseBodyMap.get("response");
                    String errorCode = "";
                    String errorMessage = "";
                    if(response.containsKey("errorCode")){
                        errorCode = (String) response.get("errorCode");
                    }
                    if(response.containsKey("errorMessage")){
                        errorMessage = (String) response.get("errorMessage");
                    }
                    return StringUtils.hasText(errorCode) ? new CustomErrorCode(errorCode, errorMessage) : null;
                }
            }catch (JSONException e){
                return null;
            }catch (Exception e){
                LOGGER.error("ErrorMessageUtil extract exception:"+e.getMessage());
                return null;
            }

        }
        if(actualCauseThrowable instanceof JsActivityException) {

            try {
                // A JS failure carries no code, so P.<application code>.9999.9999 is built and
                // paired with the exception message; for example, ABC gives P.ABC.9999.9999.
                // Without an application code the result is null.
                if(StringUtils.hasText(workflowExceptionApplicationCode)) {
                    JsActivityException jsActivityException = (JsActivityException)actualCauseThrowable;
                    String jsErrorMessage = jsActivityException.getMessage();
                    String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                    return new CustomErrorCode(errorCode, jsErrorMessage);

                }else {
                    return null;
                }
            } catch (Exception e) {
                LOGGER.error("ErrorMessageUtil extract exception:"+e.getMessage());
                return null;
            }
        } else if(actualCauseThrowable instanceof BusinessException) {

            try {
                // Business exceptions follow the same rule as JS failures: a generic code from the
                // application code, or null without one.
                if(StringUtils.hasText(workflowExceptionApplicationCode)) {
                    BusinessException businessException = (BusinessException)actualCauseThrowable;
                    String businessExceptionMessage = businessException.getMessage();
                    String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                    return new CustomErrorCode(errorCode, businessExceptionMessage);

                }else {
                    return null;
                }
            } catch (Exception e) {
                LOGGER.error("ErrorMessageUtil extract exception:"+e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Unwraps the WorkflowException's cause, and when that cause is a
     * ChildWorkflowFailureException, takes that layer's cause instead. Deeper nesting is not
     * unwrapped, so such a cause matches no branch and yields null.
     */
    public static CustomErrorCode extract(String workflowExceptionApplicationCode, Exception exception) {

        Throwable actualCauseThrowable = null;

        if(exception instanceof WorkflowException){
            WorkflowException workflowException = (WorkflowException)exception;

            if(workflowException.getCause() instanceof ChildWorkflowFailureException){
                ChildWorkflowFailureException childWorkflowFailureException = (ChildWorkflowFailureException)workflowException.getCause();
                actualCauseThrowable = childWorkflowFailureException.getCause();
            }else{
                actualCauseThrowable = workflowException.getCause();
            }
        }else {
            // Any other exception, including an activity exception passed directly, is inspected
            // as is.
            actualCauseThrowable = exception;
        }
        return extractInner(workflowExceptionApplicationCode,actualCauseThrowable);
    }

}
