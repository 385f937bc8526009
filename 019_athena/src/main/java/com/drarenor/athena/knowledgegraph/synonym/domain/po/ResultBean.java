/*
 * Generic response envelope holding a numeric code, a message and a payload of any type.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain.po;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ResultBean<T> {

    private int code;

    private String msg;

    private T data;

    public ResultBean(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> ResultBean<T> success(T data) {
        // Always code 200 and message "success"; any other code goes through the three-argument
        // constructor.
        return new ResultBean<>(200, "success", data);
    }
}
