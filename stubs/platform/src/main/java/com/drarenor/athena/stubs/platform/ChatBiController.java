// Stands in for ChatBI (scrumbi), the language-model service that adt asks to analyse data: it reads no model, it works
// the answer out of the request. result/analysis sums up the rows and numeric fields of the snapshot's pullData;
// analysis/attribution gives one solution step per dimension (the metric grouped by it); analysis/fluctuate gives the
// metric's steps for the question date and the period before. A request without what it works on: {code: 400, msg}.
// chat recognises a question (QuerySchemaReqDTO) as a dataset query over the datasets it names (datasetIdList, the ADE
// stand-in's dcp tables): one solution step per known dataset, selecting the fields whose name or description the question
// mentions (all when none), answered {code: 0, data: {method: "dataset", dataset: {code "0", datasetList, solutionStep, ...}}};
// with no known dataset the dataset's code is "1" with a reply saying so. stream/chat sends the same answer as the server
// events scrumbi.analysis and scrumbi.compleate (the step, ended before the result), scrumbi.result {message} and scrumbi.done.
// dataSet/push keeps the data sets that knowledgegraph pushes per app (scene/pushData): the answer's dataset names the app
// (appCode) and its billing goods (billingGoodsId) of the first asked dataset pushed so.
// report/push reads an uploaded Excel file (fileId: the DMC stand-in's file of that id, else fileUrl) and answers per sheet:
// a sheet with a header row and data rows passes, its table named after the file and the sheet; unless ifCheckExcelFormat,
// it gets one question per numeric column, asked by the sheet's first text column ("各<text>的<number>").
// pushAppStandardWord keeps the standard words (with their synonyms) that deployer-service pushes for an app, per app and
// word id; a word with del_flag 1 is dropped. pushStandardWord and sync/pushStandardWord keep agiledataquery's synonyms
// per tenant and word id in the same way (flag 1 drops one); GET on those paths lists a tenant's.
package com.drarenor.athena.stubs.platform;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/scrumbi")
public class ChatBiController {

    private final IamController iam;
    private final AdeDatasetController ade;
    private final ObjectMapper mapper = new ObjectMapper();
    @Value("${dmc.local.dir}")
    private String dmcDir;
    /** application_code -> word id -> standard word as pushed */
    private final Map<String, Map<String, Map<String, Object>>> standardWords = new ConcurrentHashMap<>();
    /** tenantId -> word id -> standard word as agiledataquery pushed it */
    private final Map<String, Map<String, Map<String, Object>>> tenantWords = new ConcurrentHashMap<>();
    /** datasetId -> {appCode, billingGoodsId} as knowledgegraph pushed it */
    private final Map<String, Map<String, Object>> pushedDatasets = new ConcurrentHashMap<>();

    public ChatBiController(IamController iam, AdeDatasetController ade) {
        this.iam = iam;
        this.ade = ade;
    }

    /** The query schema of a question: {code: 0, msg, data: {method, dataset, title}}, {code: 400, msg} without a question. */
    @PostMapping("/chat")
    public ResponseEntity<Map<String, Object>> chat(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body) {
        return iam.identity(token) == null ? IamController.refused() : ResponseEntity.ok(querySchema(body));
    }

    /** The same answer as server events. */
    @PostMapping(value = "/stream/chat", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public ResponseEntity<String> streamChat(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body)
            throws JsonProcessingException {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> schema = querySchema(body);
        String status = Integer.valueOf(0).equals(schema.get("code")) ? "success" : "fail";
        return ResponseEntity.ok(event("scrumbi.analysis", Map.of("message", "问题识别", "status", status))
                + event("scrumbi.compleate", Map.of("status", status))
                + event("scrumbi.result", Map.of("message", schema, "status", status)) + event("scrumbi.done", Map.of("status", status)));
    }

    private String event(String name, Object data) throws JsonProcessingException {
        return "event: " + name + "\ndata: " + mapper.writeValueAsString(data) + "\n\n";
    }

    private Map<String, Object> querySchema(Map<String, Object> body) {
        String question = body.get("question") == null ? "" : body.get("question").toString();
        if (question.isBlank()) {
            return fail("question is required");
        }
        List<Map<String, Object>> datasets = new ArrayList<>();
        List<Map<String, Object>> steps = new ArrayList<>();
        Map<String, Object> billing = new HashMap<>();
        for (Object datasetId : body.get("datasetIdList") instanceof List ? (List<?>) body.get("datasetIdList") : List.of()) {
            List<Map<String, Object>> fields = ade.fields(String.valueOf(datasetId));
            if (fields.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> select = new ArrayList<>();
            for (Map<String, Object> field : fields) {
                if (question.contains(String.valueOf(field.get("data_name"))) || question.contains(String.valueOf(field.get("description")))) {
                    select.add(Map.of("dataObject", Map.of("content", field.get("data_name"))));
                }
            }
            datasets.add(Map.of("datasetId", datasetId));
            pushedDatasets.getOrDefault(String.valueOf(datasetId), Map.of()).forEach(billing::putIfAbsent);
            steps.add(Map.of("datasetObject", Map.of("metric", datasetId), "select", select, "limit", Map.of("startPos", 0, "endPos", 1000)));
        }
        Map<String, Object> dataset = new HashMap<>(billing);
        dataset.put("code", datasets.isEmpty() ? 1 : 0);
        dataset.put("questionUnderstand", question);
        dataset.put("sentences", List.of(question));
        if (datasets.isEmpty()) {
            dataset.put("reply", "no dataset named by the question's datasetIdList holds data to answer: " + question);
        } else {
            dataset.put("datasetList", datasets);
            dataset.put("solutionStep", steps);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("method", "dataset");
        data.put("dataset", dataset);
        data.put("title", question);
        return ok(data);
    }

    /** Body [{applicationCode, version, dataSetDto: [{datasetId, billingGoodsId, ...}]}], header token: {code: 200, msg, data:
     *  number of data sets held}. */
    @PostMapping("/dataSet/push")
    public ResponseEntity<Map<String, Object>> pushDatasets(@RequestHeader(value = "token", required = false) String token,
                                                            @RequestBody List<Map<String, Object>> apps) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        for (Map<String, Object> app : apps) {
            for (Map<String, Object> dataset : list(app.get("dataSetDto"))) {
                Map<String, Object> billing = new HashMap<>();
                billing.put("appCode", app.get("applicationCode"));
                if (dataset.get("billingGoodsId") != null && !"".equals(dataset.get("billingGoodsId"))) {
                    billing.put("billingGoodsId", dataset.get("billingGoodsId"));
                }
                pushedDatasets.put(String.valueOf(dataset.get("datasetId")), billing);
            }
        }
        Map<String, Object> res = ok(pushedDatasets.size());
        res.put("code", 200);
        return ResponseEntity.ok(res);
    }

    /** Body {fileId, fileName, fileUrl, ifCheckExcelFormat}, headers token and Routerkey: {code: 0, msg, data: {code, resultDetail:
     *  [{result, sheetIndex, sheetName, tableName, sentenceTitle, errorMsg, ifCheckExcelFormat, sentences, highLightWords}],
     *  sentences, sentenceTitle, failedResultSize, successResultSize}}; {code: 400, msg} when the file cannot be read. */
    @PostMapping("/report/push")
    public ResponseEntity<Map<String, Object>> pushReport(@RequestHeader(value = "token", required = false) String token, @RequestBody Map<String, Object> body)
            throws IOException {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        String fileName = Objects.toString(body.get("fileName"), "");
        boolean formatOnly = Boolean.TRUE.equals(body.get("ifCheckExcelFormat"));
        Workbook workbook;
        try (InputStream in = excel(Objects.toString(body.get("fileId"), ""), Objects.toString(body.get("fileUrl"), ""))) {
            workbook = WorkbookFactory.create(in);
        } catch (IOException | RuntimeException e) {
            return ResponseEntity.ok(fail("the file cannot be read as Excel: " + e.getMessage()));
        }
        String table = fileName.replaceAll("\\.[^.]*$", "");
        List<Map<String, Object>> details = new ArrayList<>();
        List<String> allSentences = new ArrayList<>();
        int failed = 0;
        DataFormatter formatter = new DataFormatter();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            Sheet sheet = workbook.getSheetAt(i);
            Row header = sheet.getRow(sheet.getFirstRowNum());
            Row first = sheet.getRow(sheet.getFirstRowNum() + 1);
            Map<String, Object> detail = new HashMap<>();
            detail.put("sheetIndex", String.valueOf(i));
            detail.put("sheetName", sheet.getSheetName());
            detail.put("tableName", table + "_" + sheet.getSheetName());
            detail.put("sentenceTitle", sheet.getSheetName());
            detail.put("ifCheckExcelFormat", formatOnly);
            List<String> sentences = new ArrayList<>();
            List<String> headers = new ArrayList<>();
            if (header == null || first == null) {
                detail.put("errorMsg", header == null ? "the sheet has no header row" : "the sheet has no data rows");
                failed++;
            } else {
                String dimension = null;
                List<String> metrics = new ArrayList<>();
                for (Cell cell : header) {
                    String name = formatter.formatCellValue(cell).trim();
                    Cell value = first.getCell(cell.getColumnIndex());
                    if (name.isEmpty()) {
                        continue;
                    }
                    headers.add(name);
                    if (value != null && value.getCellType() == CellType.NUMERIC) {
                        metrics.add(name);
                    } else if (dimension == null) {
                        dimension = name;
                    }
                }
                for (String metric : formatOnly ? List.<String>of() : metrics) {
                    sentences.add(dimension == null ? metric + "合计" : "各" + dimension + "的" + metric);
                }
            }
            detail.put("result", detail.get("errorMsg") == null);
            detail.put("sentences", sentences);
            detail.put("highLightWords", String.join(",", headers));
            allSentences.addAll(sentences);
            details.add(detail);
        }
        workbook.close();
        Map<String, Object> data = new HashMap<>();
        data.put("code", failed == 0 ? 0 : 1);
        data.put("resultDetail", details);
        data.put("sentences", allSentences);
        data.put("sentenceTitle", table);
        data.put("failedResultSize", failed);
        data.put("successResultSize", details.size() - failed);
        return ResponseEntity.ok(ok(data));
    }

    /** the DMC stand-in's file of the id (in any bucket), else the file at the address */
    private InputStream excel(String fileId, String fileUrl) throws IOException {
        if (!fileId.isBlank() && Files.isDirectory(Paths.get(dmcDir))) {
            try (Stream<Path> files = Files.find(Paths.get(dmcDir), 3, (path, attrs) -> attrs.isRegularFile()
                    && path.getParent().getFileName().toString().equals(Paths.get(fileId).getFileName().toString()))) {
                Optional<Path> file = files.findFirst();
                if (file.isPresent()) {
                    return Files.newInputStream(file.get());
                }
            }
        }
        return new URL(fileUrl).openStream();
    }

    /** Body [{id, application_code, version, synonyms, standard_name, description, del_flag, entity_type}], header token:
     *  {code: 200, msg, data: number of words the apps now hold}. */
    @PostMapping("/pushAppStandardWord")
    public ResponseEntity<Map<String, Object>> pushStandardWords(@RequestHeader(value = "token", required = false) String token,
                                                                 @RequestBody List<Map<String, Object>> words) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Integer held = keep(standardWords, words, "application_code", "del_flag");
        if (held == null) {
            return ResponseEntity.ok(fail("id and application_code are required"));
        }
        Map<String, Object> res = ok(held);
        res.put("code", 200);
        return ResponseEntity.ok(res);
    }

    /** Body {standardWordDatas: [{id, tenantId, simChinese, traChinese, entityTypeName, properNoun, description, flag}]}, header
     *  token (agiledataquery's synonyms; sync/: its full push): {code: "200", msg, data: number of words the tenants now hold}. */
    @PostMapping({"/pushStandardWord", "/sync/pushStandardWord"})
    public ResponseEntity<Map<String, Object>> pushTenantStandardWords(@RequestHeader(value = "token", required = false) String token,
                                                                       @RequestBody Map<String, List<Map<String, Object>>> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Integer held = keep(tenantWords, body.getOrDefault("standardWordDatas", List.of()), "tenantId", "flag");
        if (held == null) {
            return ResponseEntity.ok(fail("id and tenantId are required"));
        }
        Map<String, Object> res = ok(held);
        res.put("code", "200");
        return ResponseEntity.ok(res);
    }

    /** Keeps words per group (their field group) and id, a word whose field deleted is 1 dropped: the number of words the groups
     *  now hold, null when a word has no id or group. */
    private static Integer keep(Map<String, Map<String, Map<String, Object>>> store, List<Map<String, Object>> words, String group, String deleted) {
        Set<Object> groups = new HashSet<>();
        for (Map<String, Object> word : words) {
            if (word.get("id") == null || word.get(group) == null) {
                return null;
            }
            Map<String, Map<String, Object>> kept = store.computeIfAbsent(word.get(group).toString(), g -> new ConcurrentHashMap<>());
            if (Objects.equals(String.valueOf(word.get(deleted)), "1")) {
                kept.remove(word.get("id").toString());
            } else {
                kept.put(word.get("id").toString(), word);
            }
            groups.add(word.get(group));
        }
        return groups.stream().mapToInt(g -> store.get(g.toString()).size()).sum();
    }

    /** The standard words a tenant holds: {code: "200", data: [word]}. */
    @GetMapping({"/pushStandardWord", "/sync/pushStandardWord"})
    public Map<String, Object> tenantStandardWords(@RequestParam String tenantId) {
        Map<String, Object> res = ok(new ArrayList<>(tenantWords.getOrDefault(tenantId, Map.of()).values()));
        res.put("code", "200");
        return res;
    }

    @PostMapping("/result/analysis")
    public Map<String, Object> resultAnalysis(@RequestBody Map<String, Object> body) {
        if (!(body.get("pullData") instanceof List) || ((List<?>) body.get("pullData")).isEmpty()) {
            return fail("pullData is required");
        }
        List<String> parts = new ArrayList<>();
        for (Object step : (List<?>) body.get("pullData")) {
            List<Map<String, Object>> rows = list(map(map(step).get("data")).get("data"));
            List<String> totals = new ArrayList<>();
            for (Map<String, Object> field : list(map(map(map(map(step).get("metadata")).get("response")).get("data")).get("field"))) {
                if ("numeric".equals(field.get("data_type"))) {
                    BigDecimal sum = BigDecimal.ZERO;
                    for (Map<String, Object> row : rows) {
                        Object v = row.get(field.get("data_name"));
                        sum = v == null ? sum : sum.add(new BigDecimal(String.valueOf(v)));
                    }
                    totals.add(field.getOrDefault("description", field.get("data_name")) + " total " + sum.stripTrailingZeros().toPlainString());
                }
            }
            parts.add(rows.size() + " rows" + (totals.isEmpty() ? "" : ", " + String.join(", ", totals)));
        }
        return ok(Map.of("summarizeMsg", String.join("; ", parts)));
    }

    @PostMapping("/analysis/attribution")
    public Map<String, Object> attribution(@RequestBody Map<String, Object> body) {
        if (map(body.get("metric")).isEmpty() || list(body.get("dimension")).isEmpty()) {
            return fail("metric and dimension are required");
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> dimension : list(body.get("dimension"))) {
            Map<String, Object> step = new HashMap<>();
            step.put("metric", body.get("metric"));
            step.put("groupBy", List.of(dimension));
            step.put("datasetIds", body.get("datasetIds"));
            groups.add(Map.of("dimension", dimension, "solutionStep", List.of(step)));
        }
        return ok(Map.of("groupedSolutionSteps", groups));
    }

    @PostMapping("/analysis/fluctuate")
    public Map<String, Object> fluctuate(@RequestBody Map<String, Object> body) {
        String date = (String) body.get("questionDate");
        if (map(body.get("metric")).isEmpty() || date == null || date.isEmpty()) {
            return fail("metric and questionDate are required");
        }
        String previous;
        try {
            previous = date.length() == 4 ? Year.parse(date).minusYears(1).toString()
                    : date.length() == 7 ? YearMonth.parse(date).minusMonths(1).toString() : LocalDate.parse(date).minusDays(1).toString();
        } catch (RuntimeException e) {
            return fail("questionDate is not yyyy, yyyy-MM or yyyy-MM-dd: " + date);
        }
        List<Map<String, Object>> steps = new ArrayList<>();
        for (String[] period : new String[][]{{"CurrentValue", date}, {"PreValue", previous}}) {
            Map<String, Object> step = new HashMap<>();
            step.put("alias", period[0]);
            step.put("metric", body.get("metric"));
            step.put("period", period[1]);
            step.put("groupBy", body.get("dimension"));
            steps.add(step);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("step", body.get("step"));
        data.put("question", body.get("question"));
        data.put("questionDate", date);
        data.put("datasetIds", body.get("datasetIds"));
        data.put("orgOutPutSql", body.get("orgOutPutSql"));
        data.put("solutionStep", steps);
        return ok(data);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> res = new HashMap<>();
        res.put("code", 0);
        res.put("msg", "success");
        res.put("data", data);
        return res;
    }

    private static Map<String, Object> fail(String msg) {
        return Map.of("code", 400, "msg", msg);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : List.of();
    }
}
