/*
 * Sends a base64-encoded certificate image as plain text to a remote recognition service and
 * returns the service's JSON reply. The service base address comes from RemoteProperties, and the
 * function id becomes the last path segment of the request. Any failure, including a reply whose
 * status is not 200, ends as a BusinessException carrying the OCR identify error code.
 */
package com.drarenor.athena.atdm.ocr;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;

import java.text.MessageFormat;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import net.sf.json.JSONObject;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class CertIdentifyProxyImpl implements CertIdentifyProxy {

    /**
     * {0} is the configured service base and {1} is funcId; for example, base "<base>" and funcId
     * "F1" give "<base>/datasnap/rest/TServerMethods1/PictureRecognition/F1".
     */
    private final static String CERT_IDENTIFY_URL = "{0}/datasnap/rest/TServerMethods1/PictureRecognition/{1}";

    @Resource
    private RemoteProperties remoteProps;

    @Resource
    private RestTemplate restTemplate;

    @Override
    public JSONObject identifyCert(String funcId, String base64) {
        String uri = MessageFormat.format(CERT_IDENTIFY_URL, remoteProps.getCloudeiaUri(), funcId);
        HttpHeaders headers = new HttpHeaders();
        // The base64 string is sent as the raw request body, so the content type is plain text
        // rather than JSON.
        headers.setContentType(MediaType.TEXT_PLAIN);
        // Passes the caller's current locale, such as "zh_CN", in a custom header.
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        HttpEntity<String> reqEntity = new HttpEntity<>(base64, headers);

        try {
            ResponseEntity<JSONObject> respEntity = restTemplate.postForEntity(uri, reqEntity, JSONObject.class);
            // Only an exact 200 counts as success; any other status that reaches this point is
            // logged together with the reply body.
            if (HttpStatus.OK.value() != respEntity.getStatusCodeValue()) {
                log.error("{}, request cloudeia to identify cert failed, status code {}, error message: {}",
                        ErrorCodeEnum.OCR_IDENTIFY_ERROR.getErrCode(),
                        respEntity.getStatusCodeValue(), respEntity.getBody());
                // This exception carries the status code and the body text, but because it is
                // thrown inside the try, the catch below catches it and wraps it again.
                throw BusinessException.create(respEntity.getStatusCodeValue(), ErrorCodeEnum.OCR_IDENTIFY_ERROR.getErrCode(),
                                String.valueOf(respEntity.getBody()));
            }

            return respEntity.getBody();
        } catch (Exception ex) {
            // Exceptions from both the HTTP call and the status check end here; only the message
            // is logged before rethrowing with the OCR error code.
            log.error("{}, request cloudeia to identify cert failed, error message: {}",
                    ErrorCodeEnum.OCR_IDENTIFY_ERROR.getErrCode(), ex.getMessage());
            throw BusinessException.create(ErrorCodeEnum.OCR_IDENTIFY_ERROR.getErrCode(), ex);
        }
    }
}
