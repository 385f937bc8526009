/*
 * Declares access to MobileLabelSystemPre records: an init call returning a list, a paged query
 * returning ResultPageBean and an unpaged one taking the same request type. Unlike most services
 * here it does not extend IService.
 */
package com.drarenor.athena.semc.service.mobile;

import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.mobile.MobileLabelSystemPreQueryReq;
import com.drarenor.athena.semc.entity.mobile.MobileLabelSystemPre;

import java.util.List;

public interface MobileLabelSystemPreService {
    List<MobileLabelSystemPre> initMobileLabelSystemPre();

    ResultPageBean pageQuery(MobileLabelSystemPreQueryReq req);

    List<MobileLabelSystemPre> getAllSystemPre(MobileLabelSystemPreQueryReq req);
}
