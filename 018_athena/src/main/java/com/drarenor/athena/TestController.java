package com.drarenor.athena;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {
    @GetMapping("/hello")
    public String apiHello() {
        try {
           Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so the request fails instead of returning the
            // text.
            throw new RuntimeException(e);
        }

        return "Hello!";
    }

}
