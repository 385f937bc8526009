/*
 * Per-request options: retry is enabled by default and timeout stays null until set; setters
 * return this for chaining.
 */
package com.drarenor.athena.apimgmt.infra.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RequestOption {

    /**
     * 是否可重試
     */
    private boolean retryEnabled = true;

    /**
     * 服务超时时间
     */
    private Integer timeout ;

    public static RequestOption of() {
        return new RequestOption();
    }

}
