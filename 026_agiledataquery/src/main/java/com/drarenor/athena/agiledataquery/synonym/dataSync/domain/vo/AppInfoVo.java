/*
 * Bundles five app-info lists for transfer; Lombok @Data generates accessors, so each list stays
 * null until a setter assigns it.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.domain.vo;

import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.LocalAppInfo;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po.AgileDataAppInfo;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po.CloudAppData;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po.OnPremAppData;
import lombok.Data;

import java.util.List;

@Data
public class AppInfoVo {

    private List<LocalAppInfo> localAppInfoList;
    /**
     * Reuses the LocalAppInfo type, so cloud and local entries differ only by the list that holds
     * them.
     */
    private List<LocalAppInfo> cloudAppInfoList;

    private List<AgileDataAppInfo> agileDataAppInfoList;

    private List<OnPremAppData> onPremAppDataList;
    private List<CloudAppData> cloudAppDataList;
}
