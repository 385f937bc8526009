/*
 * Accepts a plain-text POST body with a function id from the path, hands both to the certificate
 * identification service, and returns its JSON result wrapped as a success response.
 */
package com.drarenor.athena.atdm.ocr;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atdm.action.CertIdentifyService;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atdm/v1/")
public class CertIdentifyController {

    @Resource
    private CertIdentifyService certIdentifyService;

    /**
     * The full path is the class prefix plus this datasnap path; because it consumes text/plain,
     * requests with another content type do not match this handler.
     */
    @PostMapping(value = "datasnap/rest/TServerMethods1/PictureRecognition/{funcId}", consumes = MediaType.TEXT_PLAIN_VALUE, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> executeAction(@RequestBody String reqBody, @PathVariable("funcId") String funcId) {
        // The body is passed on as raw text, unparsed, with the path id first.
        JSONObject resultJson = certIdentifyService.identifyCert(funcId, reqBody);
        return ResponseEntityWrapper.wrapperOk(resultJson);
    }

}
