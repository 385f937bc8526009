/*
 * Forwards import and export requests to the ABT service over REST, building each URL from the
 * configured ABT base URI, the fixed BASE prefix and an endpoint path. Most methods go through the
 * private post or get helpers, which deserialize a BaseResultDTO wrapper and unwrap its payload;
 * the two download methods instead read the raw response bytes. The class keeps no state besides
 * the injected RestTemplate and RemoteProperties, so its methods can be called in any order.
 */
package com.drarenor.athena.atdm.abt;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.dto.ErrorTableDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ActivityStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadBaseDataParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadExportFileParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadTemplateDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.GetRecordsParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ImportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.UploadParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.UserStatisticsDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入导出服务(ABT): 上传导入、导入导出记录与文件
 */
@Service
public class AbtServiceImpl implements AbtService {

    /**
     * Joined between the ABT base URI and each endpoint path, e.g. "importStatistics/m1" becomes
     * base + "/api/abt/v1/importStatistics/m1"; because of the trailing slash, the paths used here
     * start without one.
     */
    private static final String BASE = "/api/abt/v1/";

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Sends the file and the upload parameters together as one multipart POST to the upload
     * endpoint. The whole file is read into memory first, and the unwrapped reply payload is
     * ignored.
     */
    @Override
    public void handleUpload(UploadParamDTO presentParam, MultipartFile file) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        try {
            // ByteArrayResource reports no filename of its own, and Spring's form converter takes
            // a part's filename from getFilename, so this override keeps the client's original
            // name on the file part and lets it go out as a file.
            body.add("file", new ByteArrayResource(file.getBytes()) {
                @Override
                public String getFilename() {
                    return file.getOriginalFilename();
                }
            });
        } catch (IOException e) {
            // A read failure surfaces as IllegalArgumentException with the IOException kept as its
            // cause, and no request is sent.
            throw new IllegalArgumentException("read upload file failed", e);
        }
        body.add("uploadParam", presentParam);
        HttpHeaders headers = new HttpHeaders();
        // The multipart type makes RestTemplate's form converter write each map entry as a
        // separate part, with the boundary added when the body is written.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The payload is discarded; the call matters for its effect on the ABT side and for the
        // unwrapping done in post.
        post("upload", new HttpEntity<>(body, headers), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public void republish(UploadParamDTO presentParam) {
        post("republish", new HttpEntity<>(presentParam), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public ImportStatisticsDTO queryImportStatistics(String masterId) {
        // masterId "m1" yields the path importStatistics/m1 under BASE.
        return get("importStatistics/" + masterId, new ParameterizedTypeReference<BaseResultDTO<ImportStatisticsDTO>>() {
        });
    }

    @Override
    public ErrorTableDTO getErrorTable(String masterId, String locale) {
        // masterId m1 and locale zh_CN give errorTable/m1?locale=zh_CN.
        return get("errorTable/" + masterId + "?locale=" + locale, new ParameterizedTypeReference<BaseResultDTO<ErrorTableDTO>>() {
        });
    }

    /**
     * Bypasses the post helper because the reply is the file content itself, not a BaseResultDTO.
     * The token travels as a request header, and the other three arguments go in a map that is
     * sent as the JSON body. Returns the raw body, which is null when the reply has none.
     */
    @Override
    public byte[] downloadTemplate(String actionId, String token, String locale, DownloadTemplateDTO downloadTemplateDTO) {
        Map<String, Object> body = new HashMap<>();
        body.put("actionId", actionId);
        body.put("locale", locale);
        body.put("downloadTemplate", downloadTemplateDTO);
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        return restTemplate.exchange(envProperties.getAbtUri() + BASE + "downloadTemplate", HttpMethod.POST, new HttpEntity<>(body, headers), byte[].class).getBody();
    }

    @Override
    public byte[] downloadBaseData(DownloadBaseDataParamDTO param) {
        // Takes the same raw-bytes path as downloadTemplate, but without a token header; the
        // parameter object is the entire body.
        return restTemplate.exchange(envProperties.getAbtUri() + BASE + "downloadBaseData", HttpMethod.POST, new HttpEntity<>(param), byte[].class).getBody();
    }

    @Override
    public ActivityStatisticsDTO getActivityStatistics(String activityId, String locale) {
        return get("activityStatistics?actionCodes=" + activityId + "&userId=" + locale, new ParameterizedTypeReference<BaseResultDTO<ActivityStatisticsDTO>>() {
        });
    }

    @Override
    public UserStatisticsDTO getProcessingNum(String userId, String actionId) {
        return get("processingNum?userId=" + userId + "&tenantSid=" + actionId, new ParameterizedTypeReference<BaseResultDTO<UserStatisticsDTO>>() {
        });
    }

    @Override
    public List<ImportStatisticsDTO> getRecords(AuthoredUser au, String actionId, Integer count) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", au.getUserId());
        body.put("tenantId", au.getTenantId());
        body.put("locale", actionId);
        body.put("getRecordsNum", count);
        return post("importRecords", new HttpEntity<>(body), new ParameterizedTypeReference<BaseResultDTO<List<ImportStatisticsDTO>>>() {
        });
    }

    @Override
    public List<ExportStatisticsDTO> getExportRecords(AuthoredUser au, String actionId, GetRecordsParamDTO param) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", au.getUserId());
        body.put("tenantId", au.getTenantId());
        body.put("locale", actionId);
        body.put("param", param);
        return post("exportRecords", new HttpEntity<>(body), new ParameterizedTypeReference<BaseResultDTO<List<ExportStatisticsDTO>>>() {
        });
    }

    @Override
    public UserStatisticsDTO getExportingNum(String userId, String activityId, String actionId) {
        return get("exportingNum?userId=" + userId + "&tenantSid=" + activityId + "&fileType=" + actionId, new ParameterizedTypeReference<BaseResultDTO<UserStatisticsDTO>>() {
        });
    }

    @Override
    public Boolean startDownload(DownloadBaseDataParamDTO param) {
        // Returns ABT's Boolean payload, or null when the HTTP reply has no body.
        return post("startDownload", new HttpEntity<>(param), new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    @Override
    public ExportStatisticsDTO queryExportStatistics(DownloadExportFileParamDTO param) {
        // Posts the parameter object as the body and returns the single export record from the
        // reply.
        return post("exportStatistics", new HttpEntity<>(param), new ParameterizedTypeReference<BaseResultDTO<ExportStatisticsDTO>>() {
        });
    }

    /**
     * Shared POST path: it builds the URL from base, BASE and path, sends the entity, and
     * deserializes into the wrapper type. The anonymous ParameterizedTypeReference subclasses at
     * the call sites keep the generic type at runtime, so Jackson can build BaseResultDTO<T>. A
     * reply without a body yields null; otherwise the result is what getResponseWithException
     * returns, given a message that names the path.
     */
    private <T> T post(String path, HttpEntity<?> entity, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        BaseResultDTO<T> result = restTemplate.exchange(envProperties.getAbtUri() + BASE + path, HttpMethod.POST, entity, type).getBody();
        return result == null ? null : result.getResponseWithException("调用abt异常:" + path);
    }

    private <T> T get(String path, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        // GET counterpart of post; HttpEntity.EMPTY means no body and no headers are set by this
        // method.
        BaseResultDTO<T> result = restTemplate.exchange(envProperties.getAbtUri() + BASE + path, HttpMethod.GET, HttpEntity.EMPTY, type).getBody();
        return result == null ? null : result.getResponseWithException("调用abt异常:" + path);
    }
}
