/*
 * Mutable message bundling an export request's identifiers, user token, tenant, locale and
 * download parameters; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.atdm.importstatistics.worker;

import com.drarenor.athena.atdm.importstatistics.dto.DownloadBaseDataParamDTO;
import lombok.Data;

@Data
public class ExportFileMsg {

    private String masterId;
    private String topic;
    private String actionId;
    private String userToken;
    private String tableKey;
    private String tenantId;
    private String locale;
    private DownloadBaseDataParamDTO downloadBaseDataParamDTO;




}
