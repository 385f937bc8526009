/*
 * Holds one attachment record: its id and name, the category and category id it is filed under,
 * the row key it belongs to, the stored file's id, name and size in a nullable Long, and the
 * uploading user and creation date as strings.
 */
package com.drarenor.athena.atdm.datasource.process.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 附件(AAM)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttachmentEntity {

    private String id;

    private String name;

    private String category;

    private String categoryId;

    private String rowDataKey;

    private String fileId;

    private String fileName;

    private Long size;

    private String uploadUserId;

    private String uploadUserName;

    private String createDate;

    private String defence;
}
