/*
 * Declares one lookup returning string mappings for an app key and business document number.
 */
package com.drarenor.athena.atmc.http.restful.cam;

import java.util.Map;

public interface CamService {

    Map<String,String> getAppMappings(String appKey,String businessDocNo) ;
}
