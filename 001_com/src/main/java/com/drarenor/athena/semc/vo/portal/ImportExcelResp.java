/*
 * Carries the outcome of an Excel import: a result code, success and failure counts, and the id,
 * name and URL of a failure file.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ImportExcelResp implements Serializable {

    private Long id;

    @Builder.Default
    private String resultCode = "2001";

    /**
     * Builder-made instances start these counts at zero instead of null.
     */
    @Builder.Default
    private Integer successCount = 0;

    @Builder.Default
    private Integer failCount = 0;

    private String failFileId;

    private String failFileName;

    private String failFileUrl;

}
