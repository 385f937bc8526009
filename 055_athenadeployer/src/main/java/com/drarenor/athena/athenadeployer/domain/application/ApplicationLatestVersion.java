/*
 * Ties an application and an env to a version string and a date, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.application;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 应用最近一次发版的版本
 */
@Data
@Accessors(chain = true)
public class ApplicationLatestVersion {
    private String application;
    private String version;
    private String env;
    private Date date;
}
