// A stand-in for the platform's DAP framework: the API info provider of the config center; reads the EAI service name from the request's
// "digi-service" header ({"name": ...}).
package com.drarenor.http.client.config.apollo;

import com.drarenor.http.client.DWHttpTargetEAIServiceInfo;
import com.drarenor.http.client.config.DWHttpAPIInfoProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

public class DWApolloHttpAPIInfoProvider implements DWHttpAPIInfoProvider {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public DWHttpTargetEAIServiceInfo getEAIServiceInfo(HttpRequest request) {
        Header header = request.getFirstHeader("digi-service");
        if (header == null) {
            return null;
        }
        try {
            JsonNode name = MAPPER.readTree(header.getValue()).get("name");
            return name == null ? null : new DWHttpTargetEAIServiceInfo(name.asText());
        } catch (Exception e) {
            return null;
        }
    }
}
