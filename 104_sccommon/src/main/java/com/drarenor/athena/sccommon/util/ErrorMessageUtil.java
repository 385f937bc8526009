/*
 * Turns workflow failures and raw error text into CustomErrorCode pairs of code and message. The
 * exception entry point unwraps a Cadence WorkflowException to its real cause. extractInner then
 * reads a code from that cause's JSON payload, HTTP status or message, depending on which activity
 * exception type it is. Where no specific code is found but an application code was given, it
 * builds a generic "P.<app>.9999.9999" code instead. The string entry points only scan text with
 * the two precompiled regexes, and no mutable state is shared between calls.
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

/**
 * 错误信息提取工具类
 */
public final class ErrorMessageUtil {

    /**
     * Used only for failures the JSON handling doesn't expect; JSONException paths return null
     * without logging.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(ErrorMessageUtil.class);

    /**
     * Matches the escaped form \"errorCode\":\"...\", as found when JSON is embedded as a string
     * inside other text. The code must have four dot-separated word segments, so
     * \"errorCode\":\"P.app.1001.0001\" yields P.app.1001.0001, while a three-part code does not
     * match at all.
     */
    private static final Pattern errorCodePattern = Pattern.compile("\\\\\"errorCode\\\\\"\\s*:\\s*\\\\\"(\\w+\\.\\w+\\.\\w+\\.\\w+)\\\\\"");
    /**
     * Also matches only backslash-escaped quotes, capturing everything up to the next \" as long
     * as it contains no plain double quote.
     */
    private static final Pattern errorMessagePattern = Pattern.compile("\\\\\"errorMessage\\\\\"\\s*:\\s*\\\\\"([^\"]*)\\\\\"");

    /**
     * 从字符串中提取错误码
     */
    public static String extractErrorCode(String content) {
        // content must not be null, because Pattern.matcher throws NullPointerException on null
        // input. Only the first match is used.
        Matcher errorCodeMatcher = errorCodePattern.matcher(content);
        String errorCode = errorCodeMatcher.find() ? errorCodeMatcher.group(1) : null;
        return errorCode == null ? null : errorCode.trim();
    }

    /**
     * 从字符串中提取错误信息
     */
    public static String extractErrorMessage(String content) {
        Matcher errorMessageMatcher = errorMessagePattern.matcher(content);
        String errorMessage = errorMessageMatcher.find() ? errorMessageMatcher.group(1) : null;
        return errorMessage == null ? null : errorMessage.trim();
    }

    /**
     * 从字符串中提取错误码和错误信息
     */
    public static CustomErrorCode extract(String content) {
        // Both fields are searched independently, so the message may come from a different part of
        // the text than the code.
        String errorCode = extractErrorCode(content);
        String errorMessage = extractErrorMessage(content);

        // The result depends on the code alone: a missing or blank code gives null, while a
        // missing message still produces an object whose message is null.
        return StringUtils.hasText(errorCode)
                ? new CustomErrorCode(errorCode, errorMessage)
                : null;
    }

    /**
     * 从Cadence异常中提取错误码
     */
    private static CustomErrorCode extractInner(String workflowExceptionApplicationCode, Throwable actualCauseThrowable) {
        // This happens when a WorkflowException has no cause.
        if (actualCauseThrowable == null) {
            return null;
        }

        // The exception message is expected to be JSON. The code is read from std_data.execution,
        // and if it is missing there, from the same path inside a nested JSON string stored under
        // bodyJsonString.
        if (actualCauseThrowable instanceof EspActivityException){
            EspActivityException espActivityException = (EspActivityException) actualCauseThrowable;

            String message = espActivityException.getMessage();
            try {
                Map<String, Object> espMessage = JsonUtil.getObject(message, Map.class);

                if (espMessage.containsKey("std_data")){
                    Map<String, Object> stdData = (Map<String, Object>)espMessage.get("std_data");

                    if (stdData.containsKey("execution")){
                        Map<String, Object> execution = (Map<String, Object>) stdData.get("execution");

                        String code = (String) execution.get("code");
                        // -1 is treated as an unspecific failure. It becomes a generic code for
                        // the service product, or for the workflow application when the exception
                        // carries no product; for example, product "abc" gives P.abc.9999.9999.
                        if ("-1".equals(code)){
                            if (espActivityException.getServiceProd() == null){
                                code = "P." + workflowExceptionApplicationCode + ".9999.9999";
                            }else{
                                code = "P." + espActivityException.getServiceProd() + ".9999.9999";
                            }
                        }
                        
                        String description = (String) execution.get("description");
                        if (HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                            // Whatever follows the known message prefix is taken as the host name.
                            // A description of that prefix plus "host1" becomes P.host1.9999.9999.
                            // A shorter or null description throws here and ends in the logging
                            // catch below.
                            String hostName = description.substring(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                            code = "P." + hostName + ".9999.9999";
                        }
                        if (HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                            String serviceId = description.substring(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                            code = "P." + serviceId + ".9999.9999";
                        }

                        // Once std_data.execution exists, this result is final, even if it is
                        // null; bodyJsonString is then not examined.
                        return StringUtils.hasText(code)
                                ? new CustomErrorCode(code, description)
                                : null;
                    }
                }
                
                if (espMessage.containsKey("bodyJsonString")){
                    String bodyJsonStringString = (String) espMessage.get("bodyJsonString");
                    //还需要进一步转成json，里面可能包含了错误信息。
                    try {
                        // Parse failures of the nested string are swallowed so that the generic
                        // fallback below can still run.
                        Map<String, Object> bodyJsonStringMap = JsonUtil.getObject(bodyJsonStringString, Map.class);
                        if (bodyJsonStringMap.containsKey("std_data")){
                            Map<String, Object> stdData = (Map<String, Object>)bodyJsonStringMap.get("std_data");

                            if (stdData.containsKey("execution")){
                                Map<String, Object> execution = (Map<String, Object>) stdData.get("execution");

                                String code = (String) execution.get("code");
                                if ("-1".equals(code)){
                                    if (espActivityException.getServiceProd() == null){
                                        code = "P." + workflowExceptionApplicationCode + ".9999.9999";
                                    }else{
                                        code = "P." + espActivityException.getServiceProd() + ".9999.9999";
                                    }
                                }
                                
                                String description = (String) execution.get("description");
                                if (HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                                    String hostName = description.substring(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                                    code = "P." + hostName + ".9999.9999";
                                }
                                if (HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE.equals(code)){
                                    String serviceId = description.substring(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                                    code = "P." + serviceId + ".9999.9999";
                                }
        
                                return StringUtils.hasText(code)
                                        ? new CustomErrorCode(code, description)
                                        : null;
                            }
                        }
                    } catch (Exception exception) {
                    }

                    // Without an application code, this branch builds no result and control falls
                    // through to the later type checks.
                    if (StringUtils.hasText(workflowExceptionApplicationCode)) {
                        String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                        return new CustomErrorCode(errorCode, bodyJsonStringString);
                    }
                }
            } catch (JSONException jsonException){
                return null;
            } catch (Exception exception){
                // Catches things such as ClassCastException from unexpected JSON shapes or
                // substring failures, and returns null instead of throwing.
                LOGGER.error("ErrorMessageUtil extract exception:" + exception.getMessage());
                return null;
            }
        }

        if (actualCauseThrowable instanceof HttpActivityException) {
            HttpActivityException httpActivityException = (HttpActivityException) actualCauseThrowable;

            String responseBody = httpActivityException.getResponseBody();
            try {
                //外部服务工作流的错误
                if (StringUtils.hasText(workflowExceptionApplicationCode)) {
                    int httpStatus = httpActivityException.getHttpStatus();
                    if (isErrorHttpStatus(httpStatus)) {
                        String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                        String errorMessage = httpActivityException.getMessage();
                        return new CustomErrorCode(errorCode, errorMessage);
                    }
                }
            
                //标准服务工作流或者节点的错误
                Map<String, Object> responseBodyMap = JsonUtil.getObject(responseBody, Map.class);
                if (responseBodyMap.containsKey("errorCode")){
                    String errorCode = "";
                    // The message defaults to empty, so the prefix stripping below throws on a
                    // missing message; the catch turns that into null.
                    String errorMessage = "";
                    // The value must be a string, or the cast fails and the catch below returns
                    // null.
                    errorCode = (String) responseBodyMap.get("errorCode");

                    if (responseBodyMap.containsKey("errorMessage")){
                        errorMessage = (String) responseBodyMap.get("errorMessage");
                    }
                    
                    if (HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE.equals(errorCode)){
                        String hostName = errorMessage.substring(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                        errorCode = "P." + hostName + ".9999.9999";
                    }
                    if (HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE.equals(errorCode)){
                        String serviceId = errorMessage.substring(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE.length());
                        errorCode = "P." + serviceId + ".9999.9999";
                    }

                    return StringUtils.hasText(errorCode)
                            ? new CustomErrorCode(errorCode, errorMessage)
                            : null;
                }

                //快速开发按照约定的错误码
                if (responseBodyMap.containsKey("response")){
                    // A map-valued response carries its own errorCode and errorMessage, and the
                    // application code is not used.
                    if (responseBodyMap.get("response") instanceof Map){
                        Map<String, Object> response = (Map<String, Object>) responseBodyMap.get("response");

                        String errorCode = "";
                        String errorMessage = "";

                        if (response.containsKey("errorCode")){
                            errorCode = (String)response.get("errorCode");
                        }

                        if (response.containsKey("errorMessage")){
                            errorMessage = (String)response.get("errorMessage");
                        }

                        return StringUtils.hasText(errorCode)
                            ? new CustomErrorCode(errorCode, errorMessage)
                            : null;
                    }else{
                        // A non-map response, such as plain text, becomes the message of a generic
                        // code. This only happens when an application code is present, and a
                        // non-string value fails the cast and returns null.
                        if (StringUtils.hasText(workflowExceptionApplicationCode)) {
                            String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                            String errorMessage = (String)responseBodyMap.get("response");
                            return new CustomErrorCode(errorCode, errorMessage);
                        }
                    }
                }
            }catch (JSONException jsonException){
                return null;
            }catch (Exception exception){
                LOGGER.error("ErrorMessageUtil extract exception:" + exception.getMessage());
                return null;
            }
            
        }

        if (actualCauseThrowable instanceof JsActivityException) {
            try {
                JsActivityException jsActivityException = null;
                //js错误
                if (StringUtils.hasText(workflowExceptionApplicationCode)) {
                    
                    jsActivityException = (JsActivityException) actualCauseThrowable;
                    String jsErrorMessage = jsActivityException.getMessage();

                    String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                    return new CustomErrorCode(errorCode, jsErrorMessage);
                }
            } catch (Exception exception) {
                LOGGER.error("ErrorMessageUtil extract exception:" + exception.getMessage());
                return null;
            }
        }

        if (actualCauseThrowable instanceof BusinessException) {
            try {
                BusinessException businessException  = null;
                //com动态代码错误
                if (StringUtils.hasText(workflowExceptionApplicationCode)) {

                    businessException = (BusinessException) actualCauseThrowable;
                    String businessExceptionMessage = businessException.getMessage();

                    String errorCode = "P." + workflowExceptionApplicationCode + ".9999.9999";
                    return new CustomErrorCode(errorCode, businessExceptionMessage);
                }
            } catch (Exception exception) {
                LOGGER.error("ErrorMessageUtil extract exception:" + exception.getMessage());
                return null;
            }
        }

        // Reached by any other cause type, and by supported types whose branch found nothing.
        return null;
    }

    /**
     * 从Cadence异常中提取错误码
     */
    public static CustomErrorCode extract(String workflowExceptionApplicationCode, Exception exception) {
        // Only one level is unwrapped, plus a single child-workflow level; causes nested more
        // deeply are passed on as found.
        Throwable actualCauseThrowable = null;
        //首先判断是否是父工作流异常
        if (exception instanceof WorkflowException){
            //再判断是否是子工作流异常
            WorkflowException workflowException = ((WorkflowException) exception);
            // For a failed child workflow, the useful error is the child's own cause, not the
            // ChildWorkflowFailureException wrapper.
            if (workflowException.getCause() instanceof ChildWorkflowFailureException){
                ChildWorkflowFailureException childWorkflowFailureException = (ChildWorkflowFailureException) workflowException.getCause();
                actualCauseThrowable = childWorkflowFailureException.getCause();
            }else{
                actualCauseThrowable = workflowException.getCause();
            }
        }else{
            // Anything that is not a WorkflowException is inspected directly.
            actualCauseThrowable = exception;
        }

        return extractInner(workflowExceptionApplicationCode, actualCauseThrowable);
    }

    /**
     * 判断http状态码是不是需要平台额外处理的错误
     */
    public static boolean isErrorHttpStatus(int httpStatus) {
        // These statuses are mapped to the generic application code before the response body is
        // read. Any other status, such as 500, falls through to body parsing.
        int[] errorHttpStatues = {
                404,
                413,
                503,
                504
        };
        // A linear scan over four values, with the array rebuilt on each call.
        for (int errorHttpStatus : errorHttpStatues) {
            if (errorHttpStatus == httpStatus) {
                return true;
            }
        }
        return false;
    }
}
