/*
 * Wraps an EOC response whose code is an HTTP status number. Success requires both status 200 and
 * a true flag, and the other accessors return the fields as they are.
 */
package com.drarenor.athena.eoc.sdk.meta.dto;

import com.galritor.agile.framework.meta.handler.JaResultParseHandler;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;
import org.springframework.http.HttpStatus;

/**
 * EOC结果体通用处理
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@SuperBuilder
public class EocResultDTO<T> implements JaResultParseHandler<T> {

    private Integer code;
    private String message;
    private Boolean success;
    private T data;

    @Override
    public Boolean success() {
        // Null cases are handled first because HttpStatus.resolve takes an int, and unboxing a
        // null code would throw.
        if(null == code || null == success){
            return false;
        }

        // For example, code 200 with success true gives true, and 201 gives false. An unknown code
        // such as 999 resolves to null and also gives false.
        if (java.util.Objects.equals(HttpStatus.OK, HttpStatus.resolve(code)) && Boolean.TRUE.equals(success)) {

            return true;

        }
        return false;
    }

    @Override
    public String code() {

        // A null code yields the text "null".
        return String.valueOf(code);
    }

    @Override
    public String message() {
        return getMessage();
    }

    @Override
    public T data() {
        return getData();
    }

}
