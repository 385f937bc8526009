/*
 * Maps a document of the collection sysApplicationCustomConfigShare, linking an adpCode to the
 * tenant it is shared with, a status, and creation and edit records.
 */
package com.drarenor.athena.mongodb.domain.appCustomConfig;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "sysApplicationCustomConfigShare")
public class SysApplicationCustomConfigShare {

    @Id
    private String id;
    private String adpCode;
    private String shareTenantId;
    /**
     * Y 共享中
     */
    private String status;

    private String createBy;
    private Date createDate;
    private String editBy;
    private Date editDate;
}
