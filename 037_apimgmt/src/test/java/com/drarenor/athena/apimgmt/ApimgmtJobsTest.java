/*
 * End-to-end tests drive the apimgmt services through the inherited login and call helpers and
 * check the JSON answers, the database rows and the exported workbooks. Most tests save a draft
 * spec under a name made unique by RUN, then take it through review, examination, confirmation,
 * builder upgrade, file export and re-import, or bind it to a project. Confirmation pushes
 * metadata to MDC, which the tests read back. Two tests briefly change shared global state: the
 * static export path and the MDC confirm URL. Each restores it in a finally block so later tests
 * see the original values.
 */
package com.drarenor.athena.apimgmt;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.schedule.ApiMgmtSyncMdcFailDataTask;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * End-to-end tests of apimgmt's services, each through the DW module at /restful/standard/apimgmt.
 */
class ApimgmtJobsTest extends ApimgmtTestBase {

    /**
     * Scheduled job bean, called directly in the resend test so it runs at once instead of waiting
     * for its schedule.
     */
    @Autowired
    ApiMgmtSyncMdcFailDataTask mdcFailDataTask;
    /**
     * Direct database access, used to check rows that no service answer exposes, such as data
     * names, text ids and failed MDC syncs.
     */
    @Autowired
    JdbcTemplate jdbc;
    /**
     * Mutable MDC settings bean; the resend test swaps its confirmed URL at runtime and puts it
     * back afterwards.
     */
    @Autowired
    ApiMgmtMdcProp mdcProp;

    /** saves a 1.0 draft of the user's tenant and returns its name */
    String saveDraft(String token, String suffix) throws Exception {
        // RUN keeps names apart between runs, and the suffix keeps them apart between tests; for
        // example suffix "find" gives "test.item.<RUN>find.get".
        String name = "test.item." + RUN + suffix + ".get";
        // Code "000" is the success code checked throughout these tests; a failed save stops the
        // test here, before any dependent step runs.
        assertThat(ok(token, "ApiSpec/Save", spec(name, "1.0", null)).path("code").asText()).isEqualTo("000");
        return name;
    }

    @Test
    void catalogueSearchFindsASavedApi() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "find");
        // A freshly saved draft reports approvedStatusCode 1; the confirmed tests below expect 4
        // for the same field.
        assertThat(ok(token, "ApiDetail/Get", Map.of("apiName", name, "version", "1.0")).path("approvedStatusCode").asInt()).isEqualTo(1);
        // containsExactly also proves that the name filter matches no other API, which depends on
        // the unique RUN-based name.
        assertThat(ok(token, "ApiList/Get", Map.of("apiName", name)).findValuesAsText("name")).containsExactly(name);
        // pageSize 1 with an equal condition on the unique name should yield that single row on
        // page one.
        JsonNode page = ok(token, "AdvanceSearchApiListOther/Get", Map.of("pageNum", 1, "pageSize", 1,
                "conditionList", List.of(Map.of("condition", "apiName", "equation", "equal", "content", name))));
        assertThat(page.path("value").findValuesAsText("name")).containsExactly(name);
        // After a 1.0 draft exists, the next version offered is the minor step 1.1.
        assertThat(ok(token, "ApiVersion/Get", Map.of("apiName", name)).path("nextVersion").asText()).isEqualTo("1.1");
    }

    @Test
    void specSaveStoresTheVersionAndJsonImportDerivesFields() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "save");
        // The stored design tenant comes from the tA login token, not from the request body.
        assertThat(ok(token, "ApiDetail/getByName", Map.of("apiName", name)).path("apiList").findValuesAsText("designTenantId")).containsExactly("tA");
        // Field derivation reads the keys under std_data.parameter, so one key gives exactly one
        // dataName.
        JsonNode fields = ok(token, "JsonReqImport/Get", Map.of("std_data", Map.of("parameter", Map.of("item_no", "A01"))));
        assertThat(fields.path("messageSpec").findValuesAsText("dataName")).containsExactly("item_no");
    }

    @Test
    void jsonImportTypesAnArrayOfNumbersByItsElements() throws Exception {
        String token = login("tA", "u1");
        // A list of integers should be typed by its elements, so one field is expected with
        // isArray Y and dataType numeric rather than a string type.
        JsonNode fields = ok(token, "JsonReqImport/Get", Map.of("std_data", Map.of("parameter", Map.of("qty_list", List.of(1, 2)))));
        assertThat(fields.path("messageSpec").findValuesAsText("isArray")).containsExactly("Y");
        assertThat(fields.path("messageSpec").findValuesAsText("dataType")).containsExactly("numeric");
    }

    @Test
    void builderUpdateRestructuresAConfirmedApiAsItsNextVersion() throws Exception {
        String token = login("tA", "u1");
        String admin = login("tA", "admin");
        String name = "test.item." + RUN + "build.get";
        // Builds a response tree where result has item_name as its only child, marked with
        // columnType MF.
        Map<String, Object> spec = spec(name, "1.0", null), result = field("result"), item = field("item_name");
        item.put("columnType", "MF");
        result.put("childrens", List.of(item));
        spec.put("responseMessageSuccessSpec", List.of(result));
        ok(token, "ApiSpec/Save", spec);
        // Review by the owner, then examination pass and confirmation by admin; ApiBuilder/Update
        // needs a confirmed version to upgrade.
        ok(token, "ApiReview/Update", apiList(name, "1.0"));
        ok(admin, "ApiExaminationPassed/Update", apiList(name, "1.0"));
        ok(admin, "ApiComfirmed/Update", apiList(name, "1.0"));
        // The builder selects APIs with the same condition format used by search; categoryId is
        // passed as 1.
        assertThat(ok(token, "ApiBuilder/Update", Map.of("conditionList", List.of(Map.of("condition", "apiName", "equation", "equal",
                "content", name)), "categoryId", 1)).path("code").asText()).isEqualTo("000");
        JsonNode upgraded = ok(token, "ApiDetail/Get", Map.of("apiName", name, "version", "1.1"));
        // The upgrade creates version 1.1 directly in the confirmed state (4) rather than as a
        // draft.
        assertThat(upgraded.path("approvedStatusCode").asInt()).isEqualTo(4);
        // The restructured success spec wraps the user field with token_id, result and success, in
        // that exact order.
        assertThat(upgraded.path("responseMessageSuccessSpec").findValuesAsText("dataName")).containsExactly("token_id", "result", "success", "item_name");
        // Only containment is asserted for the failed spec, so extra generated fields there do not
        // break the test.
        assertThat(upgraded.path("responseMessageFailedSpec").findValuesAsText("dataName")).contains("token_id", "error", "stack");
        // Confirming the upgraded version also updates MDC, which now reports 1.1 for tenant tA.
        assertThat(mdcApi(name, "tA").path("api_version").asText()).isEqualTo("1.1");
    }

    @Test
    void reviewPassAndConfirmPushTheVersionToMdc() throws Exception {
        String token = login("tA", "u1");
        String admin = login("tA", "admin");
        String name = saveDraft(token, "conf");
        assertThat(ok(token, "ApiReview/Update", apiList(name, "1.0")).path("code").asText()).isEqualTo("000");
        // An empty failed list means examination accepted every item in the request.
        assertThat(ok(admin, "ApiExaminationPassed/Update", apiList(name, "1.0")).path("failed")).isEmpty();
        assertThat(ok(admin, "ApiComfirmed/Update", apiList(name, "1.0")).path("code").asText()).isEqualTo("000");
        assertThat(ok(token, "ApiDetail/Get", Map.of("apiName", name, "version", "1.0")).path("approvedStatusCode").asInt()).isEqualTo(4);
        assertThat(mdcApi(name, "tA").path("api_name").asText()).isEqualTo(name);
        // Reads the same metadata through the designer endpoint with no token, confirming that
        // version 1.0 is served for tenant tA.
        assertThat(send("GET", "/athena-designer/apiMetadata/get?tenantId=tA&apiName=" + name, null, null).path("data").path("api_version").asText())
                .isEqualTo("1.0");
    }

    @Test
    void confirmingAnUnknownOrAnotherTenantsVersionGivesErrorRows() throws Exception {
        // The API belongs to tenant tB, while the tA admin below tries to confirm it, so tenant
        // ownership makes that row fail.
        String owner = login("tB", "u1");
        // The unknown name is never saved, so it fails for lack of a version rather than for its
        // tenant.
        String other = saveDraft(owner, "othconf"), unknown = "test.item." + RUN + "noconf.get";
        // an export folder that no export has made yet since the start
        String exportPath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH;
        // The confirm call must write its error workbook into a folder that does not exist yet, so
        // the service has to create it.
        ApiMgmtApplicationParameter._FILE_EXPORT_PATH = Files.createTempDirectory("apimgmt").resolve("export").toString();
        JsonNode answer;
        try {
            answer = ok(login("tA", "admin"), "ApiComfirmed/Update", Map.of("apiList", List.of(Map.of("apiName", other, "version", "1.0"),
                    Map.of("apiName", unknown, "version", "1.0"))));
        } finally {
            // The path is a static global, so it is restored even if the call throws, to keep
            // other tests from writing into the temp folder.
            ApiMgmtApplicationParameter._FILE_EXPORT_PATH = exportPath;
        }
        // Code 103 is the answer checked when every row fails; failedNum 2 counts both bad items.
        assertThat(answer.path("code").asText()).isEqualTo("103");
        assertThat(answer.path("failedNum").asInt()).isEqualTo(2);
        // The error workbook is an HSS (.xls) file fetched through detailUrl; row 0 is read as the
        // header, and rows 1 and 2 hold one name/version key each.
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(dmcFile(answer.path("detailUrl").asText())))) {
            Sheet errors = book.getSheet("錯誤明細");
            assertThat(List.of(errors.getRow(1).getCell(0).getStringCellValue(), errors.getRow(2).getCell(0).getStringCellValue()))
                    .containsExactlyInAnyOrder(other + "/1.0", unknown + "/1.0");
        }
        // The failed confirm must not change the tB owner's draft, which keeps status 1.
        assertThat(ok(owner, "ApiDetail/Get", Map.of("apiName", other, "version", "1.0")).path("approvedStatusCode").asInt()).isEqualTo(1);
    }

    @Test
    void reviewRegistersANewDataNameThatALongerOneContains() throws Exception {
        String token = login("tA", "u1");
        // The longer name registered next contains this name as a prefix; the test checks that a
        // containing name does not count as an existing match.
        String name = "test.item." + RUN + "newdn.get", dataName = "zz_" + RUN + "_newdn";
        ok(token, "ApiDataName/Add", Map.of("dataName", dataName + "_code", "descriptionZhTw", "x"));
        Map<String, Object> spec = spec(name, "1.0", null);
        spec.put("requestMessageSpec", List.of(field(dataName)));
        ok(token, "ApiSpec/Save", spec);
        assertThat(ok(token, "ApiReview/Update", apiList(name, "1.0")).path("code").asText()).isEqualTo("000");
        // Exactly one row proves that review registered the new data name, and registered it only
        // once.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM standard_data_name WHERE data_name = ?", Integer.class, dataName)).isOne();
    }

    @Test
    void specFilesExportReimportAndSampleZip() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "xls");
        // Sample ZIP for the requester role; the file goes to DMC, and its name starts with the
        // API name, the version and a role tag.
        JsonNode zip = ok(token, "MessageExampleFile/Get", Map.of("apiName", name, "version", "1.0", "msgFormat", "json",
                "archiveType", "ZIP", "syncType", "sync", "developerRole", "REQUESTER"));
        assertThat(zip.path("fileUrl").asText()).startsWith(PLATFORM + "/api/dmc/v2/file/");
        assertThat(zip.path("fileName").asText()).startsWith(name + "_1.0_for_requester_");

        // Downloads the .xls spec; sheet 5 is the API's own sheet, named after the API, with the
        // name at row 2 col 1 and the first request field at row 6 col 4.
        byte[] xls = dmcFile(ok(token, "ApiSpecFile/Get", Map.of("apiName", name, "version", "1.0")).path("fileUrl").asText());
        String copy = name.replace(".get", "copy.get");
        ByteArrayOutputStream renamed = new ByteArrayOutputStream();
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            Sheet sheet = book.getSheetAt(5);
            assertThat(sheet.getSheetName()).isEqualTo(name);
            assertThat(sheet.getRow(2).getCell(1).getStringCellValue()).isEqualTo(name);
            assertThat(sheet.getRow(6).getCell(4).getStringCellValue()).isEqualTo("item_no");
            // Renames both the sheet and the name cell so the re-import is seen as a new API
            // rather than as a duplicate of the draft.
            book.setSheetName(5, copy);
            sheet.getRow(2).getCell(1).setCellValue(copy);
            book.write(renamed);
        }
        // Checking the unchanged file reports one DraftDuplicate because the draft of the same
        // name and version already exists.
        assertThat(upload(token, "ApiImport/Check", name + ".xls", xls).path("checkResult").path("DraftDuplicate").asInt()).isEqualTo(1);
        assertThat(upload(token, "ApiImport/Update", copy + ".xls", renamed.toByteArray()).path("code").asText()).isEqualTo("000");
        // The imported copy keeps both the request field item_no and the response field item_name.
        assertThat(ok(token, "ApiDetail/Get", Map.of("apiName", copy, "version", "1.0")).toString()).contains("item_no").contains("item_name");

        // The same query feeds both exports: the full one also writes a sheet per API named "1."
        // plus the API name, while the list export only writes the summary rows.
        Map<String, Object> query = Map.of("type", true, "conditionList", List.of(Map.of("condition", "apiName", "equation", "equal", "content", name)));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(dmcFile(ok(token, "StandardApiQuery/Export", query).path("fileUrl").asText())))) {
            assertThat(book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue()).isEqualTo(name);
            assertThat(book.getSheet("1." + name).getRow(6).getCell(4).getStringCellValue()).isEqualTo("item_no");
        }
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(dmcFile(ok(token, "StandardApiQueryList/Export", query).path("fileUrl").asText())))) {
            assertThat(book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue()).isEqualTo(name);
        }
        // A new data name with the RUN tag yields added 1; a repeat import of an existing name
        // would not be counted as added.
        assertThat(importDataName(token, "zz_" + RUN + "_xls").path("added").asInt()).isEqualTo(1);
    }

    @Test
    void approvedDataNamesAreSearchedAndAddedOnesDeleted() throws Exception {
        String token = login("tA", "u1");
        String approved = "zz_" + RUN + "_item";
        // The imported name counts as approved; the search index is then reloaded so the Get below
        // can find it.
        importDataName(token, approved);
        ok(token, "ApiDateNameSearch/Reload", Map.of());
        assertThat(ok(token, "ApiDateNameSearch/Get", Map.of("key", "zz_" + RUN)).findValuesAsText("dataName")).contains(approved);
        String added = "zz_" + RUN + "_draft";
        assertThat(ok(token, "ApiDataName/Add", Map.of("dataName", added, "descriptionZhTw", "x")).path("code").asText()).isEqualTo("000");
        assertThat(ok(token, "ApiDataName/Delete", Map.of("dataName", added)).path("code").asText()).isEqualTo("000");
        // Deletion of a data name added through ApiDataName/Add removes the database row, not just
        // a flag on it.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM standard_data_name WHERE data_name = ?", Integer.class, added)).isZero();
    }

    @Test
    void dataNamesAreNotDeletedWithoutAValidToken() throws Exception {
        String token = login("tA", "u1");
        String added = "zz_" + RUN + "_kept";
        ok(token, "ApiDataName/Add", Map.of("dataName", added, "descriptionZhTw", "x"));
        // The call helper, unlike ok, is used to read the error status; 401 shows that the token
        // is checked before any delete runs.
        assertThat(call("not-a-token", "ApiDataName/Delete", Map.of("dataName", added)).path("status").asInt()).isEqualTo(401);
        // The row survives the rejected call, which proves that nothing was deleted.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM standard_data_name WHERE data_name = ?", Integer.class, added)).isOne();
        // Cleans up the added name with a valid token.
        ok(token, "ApiDataName/Delete", Map.of("dataName", added));
    }

    @Test
    void myQueryExportListsTheApplicant() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "mine");
        Map<String, Object> query = Map.of("type", true, "conditionList", List.of(Map.of("condition", "apiName", "equation", "equal", "content", name)));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(dmcFile(ok(token, "StandardApiQuery/Export", query).path("fileUrl").asText())))) {
            // Column 16 of the summary row holds the applicant, which is the u1 login.
            assertThat(book.getSheetAt(0).getRow(1).getCell(16).getStringCellValue()).isEqualTo("u1");
        }
    }

    @Test
    void queryExportListsTheRequesterApartFromTheProvider() throws Exception {
        String token = login("tA", "u1");
        String name = "test.item." + RUN + "req.get";
        Map<String, Object> spec = spec(name, "1.0", null);
        // Setting the provider apart from the default requester should keep the two export columns
        // different.
        spec.put("provider", "T100");
        ok(token, "ApiSpec/Save", spec);
        Map<String, Object> query = Map.of("type", true, "conditionList", List.of(Map.of("condition", "apiName", "equation", "equal", "content", name)));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(dmcFile(ok(token, "StandardApiQuery/Export", query).path("fileUrl").asText())))) {
            // Column 3 holds the requester (E10 here, left at the spec default) and column 4 the
            // provider set above.
            assertThat(book.getSheetAt(0).getRow(1).getCell(3).getStringCellValue()).isEqualTo("E10");
            assertThat(book.getSheetAt(0).getRow(1).getCell(4).getStringCellValue()).isEqualTo("T100");
        }
    }

    /** /StandardDate/Import of a workbook with one standard data name */
    JsonNode importDataName(String token, String dataName) throws Exception {
        // Builds an in-memory .xlsx with a header row and one data row: the name in column 0 and
        // its description in column 1.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            Row row = sheet.createRow(1);
            // The import reads these header texts, so they must stay exactly as written.
            header.createCell(0).setCellValue("名稱");
            header.createCell(1).setCellValue("說明(繁中)");
            row.createCell(0).setCellValue(dataName);
            row.createCell(1).setCellValue("品號");
            workbook.write(out);
        }
        // Uploads the bytes as a multipart file named names.xlsx and returns the parsed JSON
        // answer.
        return upload(token, "StandardDate/Import", "names.xlsx", out.toByteArray());
    }

    @Test
    void projectWithVersionIsCreatedAndBoundToAnApi() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "proj");
        String project = "P" + RUN;
        JsonNode added = ok(token, "project/addProject", Map.of("projectName", project, "projectVersionList", List.of(Map.of("projectVersionName", "v1"))));
        assertThat(added.path("data").asBoolean()).isTrue();
        // The add call only returns a boolean, so the new id is found by listing all projects and
        // matching the unique name.
        long projectId = ok(token, "project/queryAllProject", null).path("data").findParents("projectName").stream()
                .filter(p -> project.equals(p.path("projectName").asText())).findFirst().orElseThrow().path("projectId").asLong();
        // The project and version queries pass their parameters in the URL with a null body; index
        // 0 is the only version, v1.
        JsonNode versions = ok(token, "project/queryProjectVersion?projectId=" + projectId, null).path("data");
        long apiId = ok(token, "ApiDetail/Get", Map.of("apiName", name, "version", "1.0")).path("apiId").asLong();
        // Binds the API to the project's v1 version by their numeric ids.
        JsonNode bound = ok(token, "project/apiBindProjectVersion", Map.of("apiIds", List.of(apiId), "projectId", projectId,
                "projectVersionIds", List.of(versions.path(0).path("projectVersionId").asLong())));
        assertThat(bound.path("data").asBoolean()).isTrue();
        // A search by projectId alone should return only the bound API, together with its project
        // name and version names.
        JsonNode found = ok(token, "AdvanceSearchApiListOther/Get", Map.of("projectId", projectId)).path("value");
        assertThat(found.findValuesAsText("name")).containsExactly(name);
        assertThat(found.path(0).path("projectName").asText()).isEqualTo(project);
        assertThat(found.path(0).path("projectVersionNameList").toString()).contains("v1");
    }

    @Test
    void projectUpdateAddsANewVersionToTheProject() throws Exception {
        String token = login("tA", "u1");
        String project = "P" + RUN + "u";
        ok(token, "project/addProject", Map.of("projectName", project, "projectVersionList", List.of(Map.of("projectVersionName", "v1"))));
        long projectId = ok(token, "project/queryAllProject", null).path("data").findParents("projectName").stream()
                .filter(p -> project.equals(p.path("projectName").asText())).findFirst().orElseThrow().path("projectId").asLong();
        // The existing version keeps its id in the update, while v2 has none, so v2 is added
        // instead of replacing v1.
        long v1 = ok(token, "project/queryProjectVersion?projectId=" + projectId, null).path("data").path(0).path("projectVersionId").asLong();
        JsonNode updated = ok(token, "project/updateProject", Map.of("projectId", projectId, "projectName", project, "projectVersionList",
                List.of(Map.of("projectVersionId", v1, "projectVersionName", "v1"), Map.of("projectVersionName", "v2"))));
        assertThat(updated.path("data").asBoolean()).isTrue();
        assertThat(ok(token, "project/queryProjectVersion?projectId=" + projectId, null).path("data").findValuesAsText("projectVersionName"))
                .containsExactlyInAnyOrder("v1", "v2");
    }

    @Test
    void paramTextIsGeneratedFromTheSpecAndStoredWithIt() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "text");
        JsonNode text = ok(token, "api/generateApiParamText", Map.of("apiName", name, "version", "1.0"));
        assertThat(text.path("data").asText()).contains(name).contains("item_no");
        Map<String, Object> spec = spec(name + "x", "1.0", null);
        // The generated text is parsed back into JSON and saved with a second API, whose name ends
        // in x.
        spec.put("apiParamText", MAPPER.readTree(text.path("data").asText()));
        assertThat(ok(token, "ApiSpec/Save", spec).path("code").asText()).isEqualTo("000");
        // Saving with apiParamText stores the text separately and links it through text_id on
        // standard_api.
        long textId = jdbc.queryForObject("SELECT text_id FROM standard_api WHERE name = ?", Long.class, name + "x");
        // The stored text is read back by that id and still holds the source API's name.
        assertThat(ok(token, "api/getApiParamText?projectId=" + textId, null).path("data").toString()).contains(name);
    }

    @Test
    void moduleLoadIsLoggedAtStart() {
        // CONSOLE is the startup output captured by the base class; both lines must appear once
        // the module has loaded.
        assertThat(CONSOLE.toString()).contains("DW module apimgmt serves").contains("Module APIMGMT load");
    }

    @Test
    void failedMdcSyncIsResentByTheTask() throws Exception {
        String token = login("tA", "u1");
        String name = saveDraft(token, "resend");
        String admin = login("tA", "admin");
        ok(token, "ApiReview/Update", apiList(name, "1.0"));
        ok(admin, "ApiExaminationPassed/Update", apiList(name, "1.0"));
        // MDC out of reach (at an address where none answers) while the version is confirmed
        String mdcUrl = mdcProp.getConfirmed().getUrl();
        String down = "http://localhost:1/restful/standard/mdc/StdApiMetadata/Update";
        // Sets the unreachable URL, so the confirm step records its MDC push as a failed sync.
        mdcProp.getConfirmed().setUrl(down);
        try {
            // Confirmation still answers 000 when MDC is down: the failure goes to
            // sync_mdc_fail_data rather than back to the caller.
            assertThat(ok(admin, "ApiComfirmed/Update", apiList(name, "1.0")).path("code").asText()).isEqualTo("000");
        } finally {
            // Restored in finally because the bean is shared with every other test in the context.
            mdcProp.getConfirmed().setUrl(mdcUrl);
        }
        String failed = "SELECT COUNT(*) FROM sync_mdc_fail_data f JOIN standard_api_version v ON v.id = f.api_ver_id JOIN standard_api a ON a.id = v.api_id WHERE a.name = ?";
        // The join from the fail rows through version to API counts only the failures for this
        // API.
        assertThat(jdbc.queryForObject(failed, Integer.class, name)).isPositive();
        // a failed sync is resent to the MDC address it failed at: MDC answers there again
        jdbc.update("UPDATE sync_mdc_fail_data SET sync_factory = ? WHERE sync_factory = ?", mdcUrl, down);
        mdcFailDataTask.syncMdcFailData();
        // Zero rows left means a successful resend deletes its fail row.
        assertThat(jdbc.queryForObject(failed, Integer.class, name)).isZero();
        assertThat(mdcApi(name, "tA").path("api_name").asText()).isEqualTo(name);
    }
}
