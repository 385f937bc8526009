/*
 * Holds a file's display name, its directory id and an expiry date kept as a string.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;

@Data
public class FileInfo {
    private String displayName;
    private String directoryId;
    private String expireDate;
}
