package com.drarenor.athena.ide;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.common.utils.CurThreadInfoUtil;
import com.drarenor.athena.ide.annotation.Asset;
import com.drarenor.athena.ide.annotation.AssetCode;
import com.drarenor.athena.ide.annotation.DeleteAsset;
import com.drarenor.athena.ide.annotation.SaveAsset;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lombok.Data;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = SaveAssetAspectTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"iamUrl=http://localhost", "iamApToken=app", "integrationInternalPasswordHash=hash"})
class SaveAssetAspectTest {

    @DynamicPropertySource
    static void port(DynamicPropertyRegistry registry) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            int port = socket.getLocalPort();
            registry.add("server.port", () -> port);
            registry.add("module.ide.domain", () -> "http://localhost:" + port);
        }
    }

    static final List<Object> RECEIVED = new ArrayList<>();

    @SpringBootApplication
    @ComponentScan({"com.drarenor.athena.ide", "com.drarenor.athena.common"})
    @RestController
    static class App {
        @PostMapping("/athena-designer/assetCenter/saveAsset")
        Map<String, Object> save(@RequestBody Map<String, Object> asset, @RequestHeader("digi-middleware-auth-user") String token) {
            RECEIVED.add(token);
            RECEIVED.add(asset);
            return Map.of("code", 0, "data", Map.of("assetId", "A-1"));
        }

        @PostMapping("/athena-designer/assetCenter/deleteAsset")
        Map<String, Object> delete(@RequestBody List<Map<String, Object>> assets) {
            RECEIVED.add(assets);
            return Map.of("code", 0, "data", Map.of());
        }
    }

    @Data
    @Asset(code = "code", name = "name", type = "report")
    public static class Report {
        private String code;
        private String name;
    }

    @Service
    public static class ReportService {
        @SaveAsset
        public void save(Report report) {
        }

        @DeleteAsset(assetType = "report")
        public void delete(@AssetCode String code) {
        }
    }

    @Autowired
    private ReportService reportService;

    @AfterEach
    void clear() {
        CurThreadInfoUtil.clear();
    }

    @Test
    void registersAndDeletesTheAsset() {
        CurThreadInfoUtil.setToken("user-token");
        CurThreadInfoUtil.setApplication("demo");
        Report report = new Report();
        report.setCode("R001");
        report.setName("Sales");
        reportService.save(report);
        reportService.delete("R001");

        assertThat(RECEIVED.get(0)).isEqualTo("user-token");
        Map<?, ?> saved = (Map<?, ?>) RECEIVED.get(1);
        assertThat(saved.get("code")).isEqualTo("R001");
        assertThat(saved.get("assetName")).isEqualTo("Sales");
        assertThat(saved.get("type")).isEqualTo("report");
        assertThat(((Map<?, ?>) saved.get("manageContext")).get("application")).isEqualTo("demo");
        assertThat(((List<Map<?, ?>>) RECEIVED.get(2)).get(0).get("code")).isEqualTo("R001");
    }
}
