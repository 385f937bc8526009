/*
 * Serializable holder for one app and its jobs. It carries the app name and code plus a list of
 * nested Job entries, and each Job has a type, a code, its owning app code and a name.
 */
package com.drarenor.athena.semc.proxy.km.service.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AppJobDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;

    private List<Job> data;

    private String appCode;

    @Data
    public static class Job implements Serializable {

        private String type;

        private String code;

        private String appCode;

        private String name;

    }
}
