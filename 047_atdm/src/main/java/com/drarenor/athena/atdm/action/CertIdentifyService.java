/*
 * Declares certificate identification for a function id and a request body, returning the result
 * as JSON.
 */
package com.drarenor.athena.atdm.action;

import net.sf.json.JSONObject;

public interface CertIdentifyService {


    public JSONObject identifyCert(String funcId, String reqBody);
}
