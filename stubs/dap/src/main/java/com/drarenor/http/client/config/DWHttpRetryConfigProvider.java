// A stand-in for the platform's DAP framework: the retry settings per target app: dap.http.retry[.<appId>].max-count (default 3),
// .interval-ms (default 1000) and dap.http.retry.status-codes (default 502,503,504).
package com.drarenor.http.client.config;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;

public class DWHttpRetryConfigProvider {

    private final Environment environment;

    public DWHttpRetryConfigProvider(Environment environment) {
        this.environment = environment;
    }

    public int getMaxRetryCount(String appId) {
        return Integer.parseInt(get(appId, "max-count", "3"));
    }

    public long getRetryInterval(String appId) {
        return Long.parseLong(get(appId, "interval-ms", "1000"));
    }

    public Set<Integer> getRetryStatusCodes() {
        return Arrays.stream(environment.getProperty("dap.http.retry.status-codes", "502,503,504").split(","))
                .map(String::trim).map(Integer::valueOf).collect(Collectors.toSet());
    }

    private String get(String appId, String key, String defaultValue) {
        String common = environment.getProperty("dap.http.retry." + key, defaultValue);
        return appId == null ? common : environment.getProperty("dap.http.retry." + appId + "." + key, common);
    }
}
