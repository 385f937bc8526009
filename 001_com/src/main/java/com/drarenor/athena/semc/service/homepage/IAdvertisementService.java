/*
 * Declares home-page advertisement operations: listing them for a tenant id, recording that one
 * was read, and listing read records. Only the listing takes a tenant.
 */
package com.drarenor.athena.semc.service.homepage;

import com.drarenor.athena.semc.dto.homepage.AdvertisementDTO;
import com.drarenor.athena.semc.dto.homepage.ReadAdvertisementReq;
import com.drarenor.athena.semc.entity.homepage.ReadAdvertisement;

import java.util.List;

public interface IAdvertisementService {
    List<AdvertisementDTO> queryAdListFromEs(String tenantId);

    boolean insertAdReadRecord(ReadAdvertisementReq req);
    List<ReadAdvertisement> queryReadList();
}
