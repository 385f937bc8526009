package com.drarenor.athena.cdme.core.util;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.enums.ResultEnum;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.util.HashMap;
import java.util.Map;

/**
 * 结果生成工具
 *
 */
public final class ResultHelper {

    /**
     * 私有构造器
     */
    private ResultHelper() {
    }

    /**
     * Builds a result from the enum's success flag and message, with no data.
     */
    public static ResultDto generateResult(ResultEnum resultTypeEnum) {
        return generateResult(resultTypeEnum.getSuccess(), resultTypeEnum.getMessage());
    }

    public static <T> ResultDto<T> generateResult(ResultEnum resultTypeEnum, T result) {
        return generateResult(resultTypeEnum.getSuccess(), resultTypeEnum.getMessage(), result);
    }

    /**
     * 生成结果
     *
     * @param success 是否成功
     * @param msg     消息
     * @return 结果对象
     */
    public static ResultDto generateResult(boolean success, String msg) {
        return new ResultDto(success, msg);
    }

    /**
     * 生成结果
     *
     * @param success    是否成功
     * @param msg        消息
     * @param genericity 返回结果信息
     * @param <T>        范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateResult(boolean success, String msg, T genericity) {
        return new ResultDto<>(success, msg, genericity);
    }

    /**
     * 获取当前语区信息结果
     *
     * @param success 是否成功
     * @param code    消息CODE
     * @param data    返回结果信息
     * @param <T>     范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateLocaleResult(boolean success, String code, T... data) {
        // The message is looked up by code in the application's locale bundle.
        String message = DWApplicationMessageResourceBundleUtils.getString(code);
        // Only the first data element is used; any further ones are ignored.
        if (data.length == 0) {
            return new ResultDto<>(success, message);
        }
        return new ResultDto<>(success, message, data[0]);
    }

    /**
     * 生成成功结果
     *
     * @param genericity 数据
     * @param <T>        范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateSuccessResult(T genericity) {
        // Success results carry no message.
        return new ResultDto<>(true, null, genericity);
    }

    /**
     * 生成失败结果
     *
     * @param message 错误信息
     * @param <T>     范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateFailResult(String message) {
        return new ResultDto<>(false, message, null);
    }

    /**
     * 生成失败结果
     *
     * @param code    错误代码
     * @param data    代入占位符
     * @param message 错误信息
     * @param <T>     范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateFailResult(String code, String message, T... data) {
        // The data varargs are kept as placeholder values for the message.
        return new ResultDto<>(false, code, message, data);
    }

    /**
     * 生成失败结果
     *
     * @param errorCodeEnum ErrorCodeEnum
     * @param <T>  范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateFailResult(ErrorCodeEnum errorCodeEnum, T... data) {
        String message = DWApplicationMessageResourceBundleUtils.getString(errorCodeEnum.getCode());
        // Falls back to the enum's built-in message when the locale bundle has no text for the
        // code.
        if (StringUtil.isBlank(message)) {
            message = errorCodeEnum.getMessage();
        }
        return new ResultDto<>(false, errorCodeEnum.getCode(), message, data);
    }

    /**
     * 生成失败结果
     *
     * @param code 错误代码
     * @param data DATA
     * @param <T>  范型
     * @return 结果对象
     */
    public static <T> ResultDto<T> generateFailResult(String code, T... data) {
        // No fallback here, so an unknown code gives whatever the bundle lookup returns.
        String message = DWApplicationMessageResourceBundleUtils.getString(code);
        return new ResultDto<>(false, code, message, data);
    }

    /**
     * 生成EAI返回
     *
     * @param respcode 返回状态编号
     * @param respmsg  返回消息
     * @return
     */
    public static String generateEAIResult(String respcode, String respmsg) {
        // The second argument is sent as an empty string, and the body is an empty map.
        DWEAIResult eaiResult = new DWEAIResult(respcode, "", respmsg, new HashMap<>());
        return DWGsonProvider.getGson().toJson(eaiResult, DWEAIResult.class);
    }


    /**
     * 生成EAI返回失败错误code+message
     *
     * @param errorCodeEnum 返回状态编号
     * @return
     */
    public static String generateEAIFailResult(ErrorCodeEnum errorCodeEnum) {
        String message = DWApplicationMessageResourceBundleUtils.getString(errorCodeEnum.getCode());
        // Always uses response code "-1", with the localized message for the enum code.
        DWEAIResult eaiResult = new DWEAIResult("-1", "", message, new HashMap<>());
        return DWGsonProvider.getGson().toJson(eaiResult, DWEAIResult.class);
    }

    /**
     * 生成EAI返回
     *
     * @param respcode 返回状态编号
     * @param respmsg  返回消息
     * @param data     返回body
     * @return
     */
    public static String generateEAIResult(String respcode, String respmsg, Object data) {
        // data must be a Map, otherwise a ClassCastException is thrown.
        DWEAIResult eaiResult = new DWEAIResult(respcode, "", respmsg, (Map<String, Object>) data);
        return DWGsonProvider.getGson().toJson(eaiResult, DWEAIResult.class);
    }
}
