/*
 * Chained-setter bean that ties a deploy id, env and application to a publish time, a compiled
 * data file id and a compile version.
 */
package com.drarenor.athena.athenadeployer.http.designer.dto;

import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SecurityTaskDto {
    private String deployId;
    private String env;
    private String application;
    private Date publishTime;
    private String compiledDataFileId;
    private String compileVersion;
}
