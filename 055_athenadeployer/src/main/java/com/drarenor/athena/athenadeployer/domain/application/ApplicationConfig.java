package com.drarenor.athena.athenadeployer.domain.application;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ApplicationConfig {
    /**
     * Stays null until set; no empty list is created by default.
     */
    private List<AppCallBack> switched;

    /**
     * 切版回调：type 为 bean 时 name 是回调 bean 的名称
     */
    @Data
    public static class AppCallBack {
        private String type;
        private String name;
    }
}
