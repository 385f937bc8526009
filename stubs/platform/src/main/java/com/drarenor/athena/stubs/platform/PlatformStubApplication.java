// Starts the stand-in for the platform services that the programs call over HTTP (IAM, CAC, EOC, ESP, MDC, KM, DMC, GMC, translate center, DWSys schedules), and the KM gateway that passes knowledgegraph's paths on to knowledgegraph.
package com.drarenor.athena.stubs.platform;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PlatformStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(PlatformStubApplication.class, args);
    }
}
