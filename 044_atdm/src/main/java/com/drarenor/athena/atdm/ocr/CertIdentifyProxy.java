/*
 * Contract for recognising a certificate photo from base64 image data.
 */
package com.drarenor.athena.atdm.ocr;

import net.sf.json.JSONObject;

public interface CertIdentifyProxy {

    /**
     * 证件照识别
     * @return 证件照识别结果
     */
    JSONObject identifyCert(String funcId, String base64);
}
