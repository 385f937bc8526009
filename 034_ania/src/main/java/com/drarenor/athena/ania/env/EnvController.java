/*
 * Exposes the injected environment settings over HTTP, so a GET on /api/env returns them as the
 * response body.
 */
package com.drarenor.athena.ania.env;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/env")
public class EnvController {

    @Autowired
    EnvProperties envProperties;

    @GetMapping("")
    public ResponseEntity<?> home() {
        // Returns status 200 with the bean itself as the body; Spring serializes whatever
        // properties it exposes.
        return ResponseEntity.ok(envProperties);
    }
}
