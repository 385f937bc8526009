// Stands in for the speech service's token endpoint (NLS CreateToken, as the NLS SDK's AccessToken calls it): issues a
// new token id that expires a day later for any request that names an access key.
package com.drarenor.athena.stubs.platform;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NlsController {

    @GetMapping(value = "/", params = "Action=CreateToken")
    public ResponseEntity<Map<String, Object>> createToken(@RequestParam(value = "AccessKeyId", required = false) String accessKeyId) {
        // Unlike the real CreateToken, no signature is verified: any AccessKeyId gets a token.
        if (accessKeyId == null || accessKeyId.isEmpty()) {
            return ResponseEntity.badRequest().body(Map.of("Code", "MissingAccessKeyId", "Message", "AccessKeyId is required"));
        }
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("Id", UUID.randomUUID().toString().replace("-", ""));
        token.put("ExpireTime", Instant.now().plus(1, ChronoUnit.DAYS).getEpochSecond());
        token.put("UserId", accessKeyId);
        return ResponseEntity.ok(Map.of("Token", token));
    }
}
