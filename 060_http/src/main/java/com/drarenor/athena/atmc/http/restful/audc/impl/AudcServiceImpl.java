/*
 * Posts a batch of user-behaviour track records as JSON to the track endpoint under the configured
 * audc.uri base, adding the caller's token header when a user is given.
 */
package com.drarenor.athena.atmc.http.restful.audc.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.audc.model.UserTrackExtendDTO;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AudcServiceImpl {

    /**
     * Base URL taken from audc.uri; it defaults to an empty string when the property is unset.
     */
    @Value("${audc.uri:}")
    private String audcUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 用户行为打点上报
     */
    public void reportUserTrack(AuthoredUser authoredUser, List<UserTrackExtendDTO> trackExtendDTOList) {
        HttpHeaders headers = new HttpHeaders();
        // A null user still sends the request, only without the token header.
        if (authoredUser != null) {
            headers.add("token", authoredUser.getToken());
        }
        // The response body is read as a String and never used.
        restTemplate.exchange(audcUri + "/api/audc/v1/user/track", HttpMethod.POST, new HttpEntity<>(trackExtendDTOList, headers), String.class);
    }

}
