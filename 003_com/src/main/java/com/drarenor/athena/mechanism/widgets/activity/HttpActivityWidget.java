/*
 * Activity widget carrying an HttpActivityConfig; the handwritten accessors take the place of
 * Lombok's, so Lombok adds only equals, hashCode and toString.
 */
package com.drarenor.athena.mechanism.widgets.activity;

import com.drarenor.athena.config.HttpActivityConfig;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality compares only httpConfig and ignores the fields inherited from ActivityWidget.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HttpActivityWidget extends ActivityWidget {
    /**
     * http活动配置
     */
    private HttpActivityConfig httpConfig;

    public HttpActivityConfig getHttpConfig() {
        return httpConfig;
    }

    public void setHttpConfig(HttpActivityConfig httpConfig) {
        this.httpConfig = httpConfig;
    }
}
