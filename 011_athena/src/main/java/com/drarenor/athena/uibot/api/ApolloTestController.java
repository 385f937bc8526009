/*
 * Test endpoints for checking configuration and service connectivity. One returns an injected
 * property and one reports the STATEMODE environment variable. Three forward a GET with the
 * caller's token to another service's info endpoint and return its body. These three share one
 * pattern: build the URL from EnvProperties, put the token from the authenticated-user request
 * attribute into a header, and call RestTemplate.exchange.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.env.EnvProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/api/test")
public class ApolloTestController {

    /**
     * Resolved from the property "key" at startup, falling back to the literal "default" when that
     * property is not defined.
     */
    @Value("${key:default}")
    private String key;

    @Autowired
    EnvProperties envProperties;

    @Autowired(required = false)
    RestTemplate restTemplate;

    @GetMapping("apollo/test")
    public String test(){
        return key;
    }

    @GetMapping("/nacos/info")
    public String nacosInfo(){
        // System.getenv returns null for an unset variable, so it is shown as the text "null",
        // e.g. "uibot ,stateMode:null".
        String statemode = System.getenv("STATEMODE");
        if(statemode == null){
            statemode = "null";
        }

        return "uibot ,stateMode:" + statemode;
    }

    @GetMapping("/nacos/atmc")
    public String atmc(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // The path is joined to the configured base URI with no separator, e.g. base "X/" gives
        // "X/api/test/nacos/info".
        String url = envProperties.getAtmcUri() + "api/test/nacos/info";
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",user.getToken());
        HttpEntity httpEntity = new HttpEntity(headers);
        // With RestTemplate's default error handling, an error status from the remote service
        // throws here, so only a successful body is returned.
        ResponseEntity<String> respEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity,String.class);
        return respEntity.getBody();
    }

    @GetMapping("/nacos/atdm")
    public String atdm(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        String url = envProperties.getAtdmUri() + "api/test/nacos/info";
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",user.getToken());
        HttpEntity httpEntity = new HttpEntity(headers);
        ResponseEntity<String> respEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity,String.class);
        return respEntity.getBody();
    }

    @GetMapping("/nacos/audc")
    public String audc(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // Here the path carries its own leading slash, e.g. base "X" gives
        // "X/api/test/nacos/info".
        String url = envProperties.getAudcUri() + "/api/test/nacos/info";
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user",user.getToken());
        HttpEntity httpEntity = new HttpEntity(headers);
        ResponseEntity<String> respEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity,String.class);
        return respEntity.getBody();
    }
}
