/*
 * Wraps an EOC response body for the framework's result parser. Its code and message accessors
 * fall back to the error fields when the primary fields are empty. Lombok generates the accessors,
 * both constructors and a builder.
 */
package com.drarenor.athena.eoc.sdk.meta.dto;

import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.meta.handler.JaResultParseHandler;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * EOC结果体通用处理
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@SuperBuilder
public class EocResultBDTO<T> implements JaResultParseHandler<T> {

    private String timestamp;
    private String code;
    private String message;
    private String path;
    private Boolean success;
    private String sourceId;
    private String errorType;
    private String errorCode;
    private String errorMessage;
    private String expId;
    private T data;

    @Override
    public Boolean success() {
        // Returns the raw Boolean, which stays null when the body had no success field.
        return success;
    }

    @Override
    public String code() {
        // For example, an empty code with errorCode "E1" gives "E1", and when both are empty the
        // result is the fixed "P.AI.500.5000".
        return JaStringUtil.isEmpty(code) ? JaStringUtil.isEmpty(errorCode)? "P.AI.500.5000": errorCode : code;
    }

    @Override
    public String message() {
        // The fallback errorMessage may itself be null.
        return JaStringUtil.isEmpty(message) ? errorMessage : message;
    }

    @Override
    public T data() {
        return getData();
    }


    public static void main(String[] args) {
        Boolean success =null;
        System.out.println(success);
    }
}
