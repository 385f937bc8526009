/*
 * Talks to the aam attachment service over HTTP: one method fetches attachment records for a
 * task's rows with a GET, and two send uploads or deletions as JSON POSTs. All URLs start from the
 * aam address in RemoteProperties plus the shared attachment base path, and upload and delete add
 * their own suffix. The query method and the private post helper both check the BaseResultDTO
 * envelope and turn any failure, including their own checks, into a CallApiException with a
 * descriptive message.
 */
package com.drarenor.athena.atdm.aam;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.CallApiException;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.DmcAccount;
import com.drarenor.athena.atdm.datasource.process.domain.AttachmentEntity;
import com.drarenor.athena.atdm.datasource.process.gateway.AttachmentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class AttachmentServiceImpl implements AttachmentService {
    private static final Logger log = LoggerFactory.getLogger(AttachmentServiceImpl.class);

    /**
     * Appended straight to the aam address with its leading slash, so an address ending in a port
     * number becomes ...port/api/aam/v1/attachment.
     */
    private static final String QUERY_URL = "/api/aam/v1/attachment";

    @Autowired
    private RemoteProperties remoteProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Builds the query string from the arguments; each list becomes a repeated parameter, e.g.
     * categories [a, b] yields category=a&category=b. The URL is built outside the try block, so a
     * null list, or an address that fromHttpUrl rejects, throws without the CallApiException
     * wrapping.
     */
    @Override
    public List<AttachmentEntity> queryRowDataAttachmentList(String tenantId, String taskId,
                                                                 String projectId, List<String> categories, List<String> rowDataKeyList) {
        String url = remoteProperties.getAamUri() + QUERY_URL;

        url = UriComponentsBuilder.fromHttpUrl(url)
                .queryParam("tenantId", tenantId).queryParam("taskId", taskId)
                .queryParam("projectId", projectId)
                .queryParam("category", categories.toArray(new String[0]))
                .queryParam("rowDataKey", rowDataKeyList.toArray(new String[0]))
                .build().toUriString();

        HttpHeaders headerMap = new HttpHeaders();
        headerMap.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity httpEntity = new HttpEntity(null, headerMap);
        try {
            ResponseEntity<BaseResultDTO<List<AttachmentEntity>>> respEntity = restTemplate.exchange(url, HttpMethod.GET,
                    httpEntity, new ParameterizedTypeReference<BaseResultDTO<List<AttachmentEntity>>>() {
                    });
            // Statuses other than 200 that reach this point, such as 204, are treated as failures.
            if (respEntity.getStatusCodeValue() != 200) {
                throw new CallApiException(String.valueOf(respEntity.getStatusCodeValue()), String.valueOf(respEntity.getBody()));
            }

            // A null body makes this line throw a NullPointerException, which the catch below
            // turns into a CallApiException like any other failure.
            if (!respEntity.getBody().isOK()) {
                throw new CallApiException(respEntity.getBody().getErrorCode(), String.valueOf(respEntity.getBody()));
            }
            return respEntity.getBody().getResponse();
        } catch (Exception ex) {
            throw new CallApiException("request aam to query attachment info failed, exception: " + ex.getMessage());
        }
    }
    /**
     * Sends both lists and the transaction flag as one JSON object in a single POST to the
     * uploadOrDelete endpoint; nothing is returned, so success is signalled only by the absence of
     * an exception.
     */
    @Override
    public void uploadOrDeleteAttachment(List attachments, List deleteAttachments, Boolean jdbcTransaction) {
        Map<String, Object> body = new HashMap<>();
        body.put("attachments", attachments);
        body.put("deleteAttachments", deleteAttachments);
        body.put("jdbcTransaction", jdbcTransaction);
        post(remoteProperties.getAamUri() + QUERY_URL + "/uploadOrDelete", body);
    }

    @Override
    public void deleteAttachment(List deleteAttachments, Map<String, DmcAccount> dmcAccountMap) {
        Map<String, Object> body = new HashMap<>();
        body.put("deleteAttachments", deleteAttachments);
        body.put("dmcAccountMap", dmcAccountMap);
        post(remoteProperties.getAamUri() + QUERY_URL + "/delete", body);
    }

    /**
     * Shared POST for the upload and delete calls: a missing body, a not-OK envelope and any
     * transport or HTTP error all end as one CallApiException whose message starts with the fixed
     * text below.
     */
    private void post(String url, Map<String, Object> body) {
        HttpHeaders headerMap = new HttpHeaders();
        headerMap.setContentType(MediaType.APPLICATION_JSON_UTF8);
        try {
            ResponseEntity<BaseResultDTO<Object>> respEntity = restTemplate.exchange(url, HttpMethod.POST,
                    new HttpEntity<>(body, headerMap), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
                    });
            if (respEntity.getBody() == null || !respEntity.getBody().isOK()) {
                throw new CallApiException(String.valueOf(respEntity.getStatusCodeValue()), String.valueOf(respEntity.getBody()));
            }
        } catch (Exception ex) {
            throw new CallApiException("request aam to save attachment failed, exception: " + ex.getMessage());
        }
    }
}
