/*
 * Declares saving one retrieved-data record from a DTO and reading back records for a user and
 * activity code, filtered by ids.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.RetrieveDataDTO;

import java.util.List;

/***
 * 检索数据Service
 */
public interface RetrieveDataService {


    void saveRetrieveData(RetrieveDataDTO retrieveDataDTO);

    List queryRetrieveDataList(AuthoredUser user, String activityCode, List<String> ids);



}
