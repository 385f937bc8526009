/*
 * Resets AAM demo data by sending a GET to the AAM reset endpoint and wrapping the outcome in a
 * DemoItemResultDTO with start and end timestamps. The result starts as a success and is marked
 * failed if the response lacks a status of 200 or the call throws. In both failure cases a fixed
 * user-facing message is appended, and the details go to the log.
 */
package com.drarenor.athena.atmc.http.restful.aam.impl;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.domain.misc.DemoItemResultDTO;
import com.drarenor.athena.atmc.http.restful.aam.AamService;
import com.galritor.agile.biz.drarenor.config.biz.DwBizConfig;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AamServiceImpl implements AamService {

    private static final Logger log = LoggerFactory.getLogger(AamServiceImpl.class);

    @Autowired
    EnvProperties envProperties;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    MessageUtils messageUtils;

    @Override
    public DemoItemResultDTO resetAAMData() {
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("AAM 清除数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        // msgList is the same list held by result, so messages added below appear in the returned
        // DTO.
        List<String> msgList = result.getMessage();

        try {
            String uri = getAamUri() + "/api/aam/v1/misc/demo/reset";
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            ResponseEntity<Map> r =  restTemplate.getForEntity(uri,Map.class);
            // The status must equal the Integer 200, so a missing key, another code, or a value of
            // another type such as the string "200" marks the reset as failed.
            if(!r.getBody().containsKey("status") || !Objects.equals(r.getBody().get("status"),200)){
                msgList.add("AAM 清除数据 出现异常，详情查看日志");
                result.setSuccess(false);
                log.error("[AAM 清除数据] {}",r.getBody());
            }

        } catch (Exception ex) {
            // Any exception from building the URI, making the request or reading the body ends up
            // here, and the raw exception message is also returned to the caller.
            result.setSuccess(false);
            msgList.add("AAM 清除数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.error("[AAM 清除数据]", ex);
        }

        // The end time is set on both paths, so a failed reset still reports how long it took.
        result.setEndTime(LocalDateTime.now());
        return result;
    }


    /**
     * The reset path is appended directly to this value, so a trailing slash here would produce a
     * double slash in the URL.
     */
    private String getAamUri() {
        return DwBizConfig.AaskDomainConfig.Sai.getAamUri();
    }

}
