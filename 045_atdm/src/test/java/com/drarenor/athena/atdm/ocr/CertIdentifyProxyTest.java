package com.drarenor.athena.atdm.ocr;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.RemoteProperties;
import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CertIdentifyProxyTest {

    private final RestTemplate restTemplate = Mockito.mock(RestTemplate.class);

    private CertIdentifyProxyImpl proxy() {
        RemoteProperties props = new RemoteProperties();
        props.setCloudeiaUri("http://ocr");
        CertIdentifyProxyImpl proxy = new CertIdentifyProxyImpl();
        ReflectionTestUtils.setField(proxy, "remoteProps", props);
        ReflectionTestUtils.setField(proxy, "restTemplate", restTemplate);
        return proxy;
    }

    /** J4: the base64 picture goes as plain text to cloudeia's recognition of the function, and its JSON comes back. */
    @Test
    void sendsPictureToCloudeia() {
        JSONObject answer = JSONObject.fromObject("{\"name\":\"x\"}");
        ArgumentCaptor<HttpEntity> request = ArgumentCaptor.forClass(HttpEntity.class);
        Mockito.when(restTemplate.postForEntity(Mockito.eq("http://ocr/datasnap/rest/TServerMethods1/PictureRecognition/f1"),
                request.capture(), Mockito.eq(JSONObject.class))).thenReturn(ResponseEntity.ok(answer));

        assertEquals(answer, proxy().identifyCert("f1", "aGVsbG8="));
        assertEquals("aGVsbG8=", request.getValue().getBody());
        assertEquals(MediaType.TEXT_PLAIN, request.getValue().getHeaders().getContentType());
    }

    /** A non-200 answer and an unreachable cloudeia both end in the OCR error code. */
    @Test
    void failedRecognitionIsOcrError() {
        Mockito.when(restTemplate.postForEntity(Mockito.anyString(), Mockito.any(), Mockito.eq(JSONObject.class)))
                .thenReturn(ResponseEntity.status(HttpStatus.ACCEPTED).build())
                .thenThrow(new ResourceAccessException("refused"));

        assertEquals("P.ATDM.500.0006", assertThrows(BusinessException.class, () -> proxy().identifyCert("f1", "x")).getErrorCode());
        assertEquals("P.ATDM.500.0006", assertThrows(BusinessException.class, () -> proxy().identifyCert("f1", "x")).getErrorCode());
    }
}
