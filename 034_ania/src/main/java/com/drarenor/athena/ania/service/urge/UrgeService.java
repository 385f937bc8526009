/*
 * Reads and saves the current user's urge settings for one assistant.
 */
package com.drarenor.athena.ania.service.urge;

import com.drarenor.athena.ania.dto.GlobalUrgeAndDetailBO;

public interface UrgeService {

    GlobalUrgeAndDetailBO queryGlobalUrge(String assistantCode);

    void update(GlobalUrgeAndDetailBO userGlobalUrgeAndDetail);

}
