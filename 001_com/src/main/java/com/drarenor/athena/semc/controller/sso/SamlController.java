/*
 * Three GET endpoints under /tenant/saml pass their query parameters unchanged to IamService and
 * return its ResponseEntity as is. Two of them handle SAML success and failure callback URLs,
 * either checking before adding or adding directly. The third exchanges an auth code, with an
 * optional ssoType, for a user token.
 */
package com.drarenor.athena.semc.controller.sso;

import com.drarenor.athena.semc.proxy.iam.service.IamService;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tenant/saml")
public class SamlController {

    @Resource
    private IamService iamService;

    /**
     * saml-check goes through checkExitAndAddSAMLCallbackUrl, while saml-add calls
     * addSamlCallbackUrl directly; both URL parameters are required.
     */
    @GetMapping("/saml-check")
    public ResponseEntity<?> samlAdd(
            @RequestParam("successCallbackUrl") String successCallbackUrl,
            @RequestParam("failCallbackUrl") String failCallbackUrl
    ) {
        return iamService.checkExitAndAddSAMLCallbackUrl(successCallbackUrl, failCallbackUrl);
    }

    @GetMapping("/saml-add")
    public ResponseEntity<?> addSamlCallbackUrl(
            @RequestParam("successCallbackUrl") String successCallbackUrl,
            @RequestParam("failCallbackUrl") String failCallbackUrl
    ) {
        return iamService.addSamlCallbackUrl(successCallbackUrl, failCallbackUrl);
    }

    /**
     * When ssoType is omitted from the request, null is passed to the service.
     */
    @GetMapping("/authCode-login")
    public ResponseEntity<?> authCodeLogin(@RequestParam("authCode") String authCode, @RequestParam(value = "ssoType", required = false) String ssoType) {
        return iamService.queryUserTokenByAuthCode(authCode, ssoType);
    }
}
