/*
 * Exposes the injected environment settings bean as JSON through a single GET endpoint at the env
 * API path.
 */
package com.drarenor.athena.semc.env;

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
    public ResponseEntity<?> home(){
        // Jackson serializes the bean through its getters, so the fields marked JsonIgnore stay
        // out of the response.
        return ResponseEntity.ok(envProperties);
    }
}
