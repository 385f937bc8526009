/*
 * Reads the optional token-server host and port from Spring properties and starts the Sentinel
 * cluster client once, when the application context creates this bean.
 */
package com.drarenor.athena.flowlimit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FlowLimitInit {

    /**
     * The #{null} default leaves the field null when the property is missing, so ClusterClient
     * falls back to its defaults.
     */
    @Value("${flowlimit.cluster.host:#{null}}")
    private String clusterHost;

    @Value("${flowlimit.cluster.port:#{null}}")
    private Integer clusterPort;

    /**
     * The returned string carries no data; declaring the bean makes Spring run the client setup
     * during context startup.
     */
    @Bean(name = "initClusterClient")
    public String init(){
        ClusterClient clusterClient = new ClusterClient(clusterHost, clusterPort);
        clusterClient.init();
        return "init flow limit success";
    }
}
