/*
 * Declares upkeep of MobileDatasourceClassification records: listing, a name check, deletion by
 * id, saving, and a response-typed list that depends on an isPortal flag.
 */
package com.drarenor.athena.semc.service.mobile;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourceClassification;
import com.drarenor.athena.semc.vo.mobile.MobileClassificatonResp;

import java.util.List;

public interface MobileDatasourceClassificationService extends IService<MobileDatasourceClassification> {

    List<MobileDatasourceClassification> queryApplicationClassificationList();

    /**
     * Takes an id alongside the name and returns the matching records as a list rather than a
     * boolean, so callers test the result themselves.
     */
    List<MobileDatasourceClassification> existNameValid(Long id, String name);

    void delApplicationClassification(Long id);

    /**
     * isPortal is a boxed Boolean, so null can be passed; results are MobileClassificatonResp
     * objects rather than entities.
     */
    List<MobileClassificatonResp> getClassificationList(Boolean isPortal);

    void saveClassification(MobileDatasourceClassification mobileDatasourceClassification);
}
