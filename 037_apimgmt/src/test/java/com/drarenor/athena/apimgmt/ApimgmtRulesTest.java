/*
 * Checks the API management rules end to end through the shared test base. A user logged in as
 * tOther is refused on a version owned by tR. Status moves only along the allowed steps, and
 * requests missing required fields are answered with code 101. The publishing-environment flag
 * blocks saving, and an exported spec file can be re-imported under a new name only once. Each
 * test makes its own API name, and status reads back the approval value that the assertions
 * compare.
 */
package com.drarenor.athena.apimgmt;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The rules the services rest on: who may change an API version, which status changes are allowed, what a request must hold.
 */
class ApimgmtRulesTest extends ApimgmtTestBase {

    /**
     * This is the live bean the service reads, so a change made here affects every request until
     * it is set back.
     */
    @Autowired
    ApiMgmtProp prop;

    /**
     * Saves version 1.0 and requires code 000, so each test starts from a stored draft. For
     * example, suffix "own" gives "rule.item." + RUN + "own.get".
     */
    String draft(String token, String suffix) throws Exception {
        String name = "rule.item." + RUN + suffix + ".get";
        assertThat(ok(token, "ApiSpec/Save", spec(name, "1.0", null)).path("code").asText()).isEqualTo("000");
        return name;
    }

    /**
     * Reads approvedStatusCode of version 1.0. A missing field reads as 0 through Jackson's asInt,
     * so it never equals the 1 or 2 asserted.
     */
    int status(String token, String name) throws Exception {
        return ok(token, "ApiDetail/Get", Map.of("apiName", name, "version", "1.0")).path("approvedStatusCode").asInt();
    }

    @Test
    void usersOutsideTheWhiteListWorkOnTheirOwnVersionsOnlyAndNeverApprove() throws Exception {
        String owner = login("tR", "owner");
        String other = login("tOther", "other");
        String name = draft(owner, "own");
        // The same version is then tried through review, delete and save by a user other than its
        // owner, and each is refused.
        assertThat(ok(other, "ApiReview/Update", apiList(name, "1.0")).path("description").asText()).startsWith("无权限操作接口");
        // Delete reports the refusal only as code 211, so the code is checked instead of the
        // description.
        assertThat(ok(other, "ApiDelete/Delete", apiList(name, "1.0")).path("code").asText()).isEqualTo("211");
        assertThat(ok(other, "ApiSpec/Save", spec(name, "1.0", "tR")).path("description").asText()).startsWith("无权限维护其他租户的接口");
        // The owner may submit for review but not approve. The status of 2 after the refused
        // approval shows that the refusal left the version unchanged.
        assertThat(ok(owner, "ApiReview/Update", apiList(name, "1.0")).path("code").asText()).isEqualTo("000");
        assertThat(ok(owner, "ApiExaminationPassed/Update", apiList(name, "1.0")).path("description").asText()).isEqualTo("无审核权限");
        assertThat(status(owner, name)).isEqualTo(2);
    }

    @Test
    void statusMovesOnlyFromTheStatusEachStepExpects() throws Exception {
        String owner = login("tR", "owner");
        String admin = login("tR", "admin");
        String name = draft(owner, "flow");
        // Approving a draft that was never submitted lands in failed as one entry instead of
        // failing the whole call.
        assertThat(ok(admin, "ApiExaminationPassed/Update", apiList(name, "1.0")).path("failed")).hasSize(1);
        ok(owner, "ApiReview/Update", apiList(name, "1.0"));
        assertThat(status(owner, name)).isEqualTo(2);
        // A reject right after review succeeds and takes the status from 2 back to 1.
        assertThat(ok(admin, "ApiReject/Update", apiList(name, "1.0")).path("failed")).isEmpty();
        assertThat(status(owner, name)).isEqualTo(1);
        ok(owner, "ApiReview/Update", apiList(name, "1.0"));
        // Retrieving a submitted version also returns it to 1, after which delete is allowed.
        ok(owner, "ApiSpecRetrieve/Update", apiList(name, "1.0"));
        assertThat(status(owner, name)).isEqualTo(1);
        assertThat(ok(owner, "ApiDelete/Delete", apiList(name, "1.0")).path("code").asText()).isEqualTo("000");
        assertThat(ok(owner, "ApiDetail/getByName", Map.of("apiName", name)).path("apiList")).isEmpty();
        // Deletion also removes the entry that mdcApi reads for tenant tR, not only the detail
        // row.
        assertThat(mdcApi(name, "tR").isNull()).isTrue();
    }

    @Test
    void requestsMissingRequiredFieldsAreRefusedWithTheSchemaCode() throws Exception {
        String owner = login("tR", "owner");
        Map<String, Object> spec = spec("rule.item." + RUN + "bad.get", "1.0", null);
        // Without apiVersion the body fails the request schema, and the answer is code 101 rather
        // than a save.
        spec.remove("apiVersion");
        assertThat(ok(owner, "ApiSpec/Save", spec).path("code").asText()).isEqualTo("101");
        assertThat(ok(owner, "ApiDetail/Get", Map.of("apiName", "x")).path("code").asText()).isEqualTo("101");
        // With version present the same Get passes, which shows that the 101 above came from the
        // missing field.
        assertThat(call(owner, "ApiDetail/Get", Map.of("apiName", "x", "version", "1.0")).path("status").asInt()).isEqualTo(200);
        // An invalid token is stopped with 401 before any rule runs.
        assertThat(call("not-a-token", "ApiReview/Update", apiList("x", "1.0")).path("status").asInt()).isEqualTo(401);
    }

    @Test
    void publishingEnvironmentRefusesChangesAndImports() throws Exception {
        String admin = login("tR", "admin");
        prop.setEnvType(true);
        try {
            assertThat(ok(admin, "ApiSpec/Save", spec("rule.item." + RUN + "env.get", "1.0", null)).path("description").asText())
                    .contains("此操作不对外开放");
        } finally {
            // The flag is reset in finally so that later tests are not refused when the assertion
            // fails.
            prop.setEnvType(false);
        }
    }

    @Test
    void aSpecFileReimportsEachBlockInPlaceAndAVersionOnlyOnce() throws Exception {
        String owner = login("tR", "owner");
        String name = "rule.item." + RUN + "file.get";
        Map<String, Object> spec = spec(name, "1.0", null);
        spec.put("requestMessageSpec", List.of());
        assertThat(ok(owner, "ApiSpec/Save", spec).path("code").asText()).isEqualTo("000");
        byte[] xls = dmcFile(ok(owner, "ApiSpecFile/Get", Map.of("apiName", name, "version", "1.0")).path("fileUrl").asText());
        String copy = name.replace(".get", "copy.get");
        ByteArrayOutputStream renamed = new ByteArrayOutputStream();
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            // Relies on the export layout: the sheet at index 5 carries the API name, and row 2,
            // cell 1 (0-based) holds it.
            book.setSheetName(5, copy);
            book.getSheetAt(5).getRow(2).getCell(1).setCellValue(copy);
            book.write(renamed);
        }
        assertThat(upload(owner, "ApiImport/Update", copy + ".xls", renamed.toByteArray()).path("code").asText()).isEqualTo("000");
        JsonNode detail = ok(owner, "ApiDetail/Get", Map.of("apiName", copy, "version", "1.0"));
        assertThat(detail.path("requestMessageSpec")).isEmpty();
        assertThat(detail.path("responseMessageSuccessSpec").findValuesAsText("dataName")).containsExactly("item_name");
        // The same file a second time hits the existing version 1.0, so it is answered with code
        // 103 and one failed entry.
        JsonNode again = upload(owner, "ApiImport/Update", copy + ".xls", renamed.toByteArray());
        assertThat(again.path("code").asText()).isEqualTo("103");
        assertThat(again.path("failedNum").asInt()).isEqualTo(1);
        assertThat(ok(owner, "ApiSpecFile/Get", Map.of("apiName", "rule.item.missing.get", "version", "1.0")).path("fileUrl").isMissingNode()).isTrue();
    }
}
