/*
 * Sends files as multipart form posts to the service at module.fx.domain and returns the data part
 * of its reply. Each public method fills a form body with the file and its own keys, then hands it
 * to post. post adds the calling thread's token, sends the request and unwraps
 * stdData.parameter.data.
 */
package com.drarenor.athena.http.distribution;

import com.drarenor.athena.utils.CurThreadInfoUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * FX 文件服务
 */
@Component
public class FxApiHelper {

    /**
     * Empty by default; every request URL is this value followed by the path.
     */
    @Value("${module.fx.domain:}")
    private String fxDomain;

    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * 上传附件到表单单据
     */
    public UploadFileResDto upload(UploadParamDto uploadParamDto) {
        // LinkedMultiValueMap keeps insertion order, so the parts go out as file, tableNo and
        // documentNo.
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", uploadParamDto.getAttach());
        body.add("tableNo", uploadParamDto.getTableNo());
        body.add("documentNo", uploadParamDto.getDocumentNo());
        return post("/api/fx/file/upload", body);
    }

    /**
     * 上传作业附件
     */
    public UploadFileResDto fxUploadFile(UploadParamDto uploadParamDto) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", uploadParamDto.getAttach());
        body.add("programCode", uploadParamDto.getProgramCode());
        return post("/api/fx/file/program/upload", body);
    }

    private UploadFileResDto post(String path, MultiValueMap<String, Object> body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The token is read from CurThreadInfoUtils on the calling thread at the moment of the
        // call.
        headers.add("token", CurThreadInfoUtils.getToken());
        // The anonymous ParameterizedTypeReference keeps the generic type, so the body is read as
        // FxResultDto of UploadFileResDto. With RestTemplate's default handler, a 4xx or 5xx
        // status throws before the checks below.
        FxResultDto<UploadFileResDto> result = restTemplate.exchange(fxDomain + path, HttpMethod.POST, new HttpEntity<>(body, headers),
                new ParameterizedTypeReference<FxResultDto<UploadFileResDto>>() {}).getBody();
        // An empty body, or one lacking stdData or parameter, ends in a RuntimeException. A
        // parameter whose data is null is returned as null.
        if (result == null || result.getStdData() == null || result.getStdData().getParameter() == null) {
            throw new RuntimeException("FX 上传文件失败");
        }
        return result.getStdData().getParameter().getData();
    }
}
