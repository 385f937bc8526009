/*
 * Boots a small Spring context so that the asset aspects wrap the methods of ReportService.
 * Calling save or delete then registers or removes a Report at the asset centre. The aspects take
 * the caller's token and application from CurThreadInfoUtil. The test logs in to IAM for a real
 * token and reads the asset back over HTTP to check each step. A second test shows that a token
 * IAM never issued makes save fail.
 */
package com.drarenor.athena.ide;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.athena.common.utils.CurThreadInfoUtil;
import com.drarenor.athena.ide.annotation.Asset;
import com.drarenor.athena.ide.annotation.AssetCode;
import com.drarenor.athena.ide.annotation.DeleteAsset;
import com.drarenor.athena.ide.annotation.SaveAsset;
import java.util.Map;
import lombok.Data;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/** The aspects register and delete the asset at the designer's asset centre of stubs/platform (port 9999). */
@SpringBootTest(classes = SaveAssetAspectTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = {"module.ide.domain=http://localhost:9999", "iamUrl=http://localhost:9999", "iamApToken=app", "integrationInternalPasswordHash=hash"})
class SaveAssetAspectTest {

    @SpringBootApplication
    @ComponentScan({"com.drarenor.athena.ide", "com.drarenor.athena.common"})
    static class App {
    }

    // @Asset names the fields holding the asset's code and display name and gives its type, which
    // the save aspect reads from the argument.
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

    // CurThreadInfoUtil keeps values per thread, so clearing them stops one test's token or
    // application from leaking into the next.
    @AfterEach
    void clear() {
        CurThreadInfoUtil.clear();
    }

    @Test
    void registersAndDeletesTheAsset() {
        RestTemplate http = new RestTemplate();
        // The same IAM token serves two callers: the aspect, through the thread info, and the
        // test's own GETs, through the digi-middleware-auth-user header.
        String token = (String) http.postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("tenantId", "ideT", "userId", "ideU", "passwordHash", "h", "identityType", "token"), Map.class).get("token");
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        String asset = "http://localhost:9999/athena-designer/assetCenter/getAsset?type=report&code=R001";
        // Token and application must be set before save, since the aspect reads them from the
        // current thread; the application comes back as manageContext.application.
        CurThreadInfoUtil.setToken(token);
        CurThreadInfoUtil.setApplication("demo");
        Report report = new Report();
        report.setCode("R001");
        report.setName("Sales");
        reportService.save(report);

        // The asset is read back under type report and code R001, matching the @Asset type and the
        // code set on the object.
        Map<?, ?> saved = (Map<?, ?>) http.exchange(asset, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody().get("data");
        assertThat(saved.get("assetName")).isEqualTo("Sales");
        assertThat(((Map<?, ?>) saved.get("manageContext")).get("application")).isEqualTo("demo");
        // @AssetCode marks the argument that carries the code, and the type comes from
        // @DeleteAsset, so this removes the same asset; after that, data is null.
        reportService.delete("R001");
        assertThat(http.exchange(asset, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody().get("data")).isNull();
    }

    /** the asset centre refuses a token IAM did not issue, and the annotated method does not run */
    @Test
    void unknownTokenStopsTheSave() {
        // No IAM login here; the token was never issued, so the save call fails with a
        // not-signed-in message.
        CurThreadInfoUtil.setToken("no-such-token");
        Report report = new Report();
        report.setCode("R002");
        assertThatThrownBy(() -> reportService.save(report)).hasMessageContaining("not signed in");
    }
}
