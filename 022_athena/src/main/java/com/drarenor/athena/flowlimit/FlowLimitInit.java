package com.drarenor.athena.flowlimit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FlowLimitInit {

    @Bean
    public String init(){
        ClusterClient clusterClient = new ClusterClient();
        clusterClient.init();
        return "init flow limit success";
    }
}
