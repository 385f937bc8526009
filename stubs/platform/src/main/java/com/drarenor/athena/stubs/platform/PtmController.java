// Stands in for the PTM engine (project and task management, a host program in no part) as atmc's PtmService calls it: it keeps
// the project card, project, task, activity, work-item, backlog and task-exception records the engine holds when it publishes its
// `athena.ptm.message` messages (a test registers them through POST /api/ptm/stub/records/{kind}, as the engine would create
// them; no program calls that one) and what atmc sends it (closes, force closes, sign notices), and answers the reads from them.
// Every answer is the engine's {status, response} envelope.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PtmController {

    /** data path of a record (its list path ends in /list) -> kind */
    private static final Map<String, String> RECORDS = Map.of("/api/data/project/card", "projectCard", "/api/data/project", "project",
            "/api/data/task", "task", "/api/data/task/activity", "activity", "/api/data/task/activity/item", "workItem",
            "/api/data/task/activity/item/backlog", "backlog", "/api/project/card/detail", "projectCard");

    private final ObjectMapper json = new ObjectMapper();

    /** kind (projectCard, project, task, activity, workItem, backlog, exception) -> id -> record */
    private final Map<String, Map<String, Map<String, Object>>> records = new ConcurrentHashMap<>();

    /** Registers records of one kind (a record or a list of them, each with its id); a known id gets the new fields. */
    @PostMapping("/api/ptm/stub/records/{kind}")
    public Map<String, Object> register(@PathVariable String kind, @RequestBody Object body) {
        List<?> list = body instanceof List ? (List<?>) body : List.of(body);
        list.forEach(record -> save(kind, (Map<String, Object>) record));
        return ok(list.size());
    }

    /** A record by its id (the detail of a project card is its record). */
    @GetMapping({"/api/data/project/card", "/api/data/project", "/api/data/task", "/api/data/task/activity", "/api/data/task/activity/item",
            "/api/data/task/activity/item/backlog", "/api/project/card/detail"})
    public Map<String, Object> record(@RequestParam String id, HttpServletRequest request) {
        return ok(kind(RECORDS.get(request.getRequestURI())).get(id));
    }

    /** The lists of records by ids and other fields: each field of the body (but unLoadKeys) must match, a list field holds the value. */
    @PostMapping({"/api/data/project/card/list", "/api/data/project/card/list-by-condition", "/api/data/project/list", "/api/data/project/list-by-condition",
            "/api/data/task/list", "/api/data/task/activity/list", "/api/data/task/activity/item/list", "/api/data/task/activity/item/backlog/list"})
    public Map<String, Object> list(@RequestBody Map<String, Object> condition, HttpServletRequest request) {
        condition.remove("unLoadKeys");
        return ok(select(RECORDS.get(request.getRequestURI().replaceAll("/list(-by-condition)?$", "")), condition));
    }

    /** The data (variables) of a task of a backlog ({activityId, taskId}): the data field of the task record. */
    @PostMapping("/api/data/task/variables")
    public Map<String, Object> taskVariables(@RequestBody Map<String, Object> body) {
        return ok(kind("task").getOrDefault(String.valueOf(body.get("taskId")), Map.of()).get("data"));
    }

    /** Project cards in process by ids, or those of the persons in charge named as projectCardUids, each with its open backlogs and their
     *  count, the count of its projects, of those finished (state 3) and of the emergency ones (emergency 1). */
    @PostMapping({"/api/project/card/processing/list", "/v2/api/project/card/processing/list"})
    public Map<String, Object> processingProjectCards(@RequestBody Map<String, Object> condition) {
        return ok(select("projectCard", condition.containsKey("projectCardUids") ? Map.of("personInCharge", condition.get("projectCardUids"))
                : Map.of("id", condition.getOrDefault("projectCardIds", List.of()))).stream().map(card -> {
            Map<String, Object> item = new LinkedHashMap<>(card);
            List<Map<String, Object>> backlogs = select("backlog", Map.of("projectCardId", card.get("id"), "closed", List.of(false, "null")));
            List<Map<String, Object>> projects = select("project", Map.of("projectCardId", card.get("id")));
            item.put("backlogs", backlogs);
            item.put("backlogCount", backlogs.size());
            item.put("projectCount", projects.size());
            item.put("projectFinishedCount", projects.stream().filter(project -> "3".equals(String.valueOf(project.get("state")))).count());
            item.put("emergencyProjectCount", projects.stream().filter(project -> "1".equals(String.valueOf(project.get("emergency")))).count());
            return item;
        }).collect(Collectors.toList()));
    }

    /** The newest project (highest id) of each of the project cards. */
    @PostMapping("/api/project/card/processing/latest-project/batch")
    public Map<String, Object> latestProjects(@RequestBody Map<String, Object> condition) {
        return ok(new ArrayList<>(select("project", Map.of("projectCardId", condition.getOrDefault("projectCardIds", List.of()))).stream()
                .collect(Collectors.toMap(project -> String.valueOf(project.get("projectCardId")), project -> project, (one, other) ->
                        Long.parseLong(String.valueOf(one.get("id"))) > Long.parseLong(String.valueOf(other.get("id"))) ? one : other)).values()));
    }

    /** Sub-projects started from tasks of a project card (or project): projects whose parentProjectCardId (parentProjectId) and parentTaskDefCode match. */
    @PostMapping({"/v2/api/data/sub-project-card/list-by-condition", "/api/business/execute/query-subProject-by-projectCardId-taskCode"})
    public Map<String, Object> subProjects(@RequestBody Map<String, Object> condition) {
        String parent = condition.containsKey("projectCardId") ? "projectCardId" : "projectId";
        return ok(select("project", Map.of("parent" + StringUtils.capitalize(parent), condition.get(parent), "parentTaskDefCode", condition.get("taskCodes"))).stream()
                .map(project -> Map.of("id", project.get("id"), "projectCardId", project.get("projectCardId"), "state", String.valueOf(project.get("state"))))
                .collect(Collectors.toList()));
    }

    /**
     * A project card's panel: the card, its phases (registered with the card: code, name, type, taskCodes) each with the card's
     * tasks of those codes (with their exception flag), the task names (taskNames) and whether the card's app has expired (expire).
     */
    @GetMapping("/api/project/card/panel")
    public Map<String, Object> panel(@RequestParam String id) {
        Map<String, Object> card = kind("projectCard").get(id);
        if (card == null) {
            return ok(null);
        }
        List<Map<String, Object>> phases = ((List<Map<String, Object>>) card.getOrDefault("phases", List.of())).stream().map(phase -> {
            Map<String, Object> item = new LinkedHashMap<>(phase);
            item.put("tasks", select("task", Map.of("projectCardId", id, "taskDefCode", phase.get("taskCodes"))).stream().map(task -> {
                Map<String, Object> panelTask = new LinkedHashMap<>(task);
                panelTask.put("exception", Boolean.TRUE.equals(task.get("exception")));
                panelTask.put("hasException", Boolean.TRUE.equals(task.get("exception")));
                return panelTask;
            }).collect(Collectors.toList()));
            return item;
        }).collect(Collectors.toList());
        Map<String, Object> panel = new LinkedHashMap<>();
        panel.put("expire", Boolean.TRUE.equals(card.get("expire")));
        panel.put("projectCard", card);
        panel.put("phases", phases);
        panel.put("projectDefine", Map.of("taskNames", card.getOrDefault("taskNames", Map.of())));
        panel.put("activityExceptionCount", select("exception", Map.of("taskId", select("task", Map.of("projectCardId", id)).stream()
                .map(task -> task.get("id")).collect(Collectors.toList()))).size());
        return ok(panel);
    }

    /** A backlog's items: the backlog with its id as backlogId. */
    @GetMapping("/api/task/card/task/list")
    public Map<String, Object> backlogItems(@RequestParam String backlogId) {
        return ok(backlogItems(List.of(backlogId)));
    }

    @PostMapping("/api/task/card/task/list/batch")
    public Map<String, Object> backlogItems(@RequestBody Map<String, List<Object>> body) {
        return ok(backlogItems(body.get("backlogIds")));
    }

    @PostMapping("/api/task/card/task-by-condition/list")
    public Map<String, Object> backlogItemsByCondition(@RequestBody Map<String, Object> condition) {
        return ok(backlogItems(select("backlog", condition).stream().map(backlog -> backlog.get("id")).collect(Collectors.toList())));
    }

    /** The work item a re-execution goes back to ({reExecuteType, backlogId: the work item, memo: a task code}): the newest other work item of
     *  the work item's project whose task has that code. */
    @PostMapping("/api/task/card/previous/item")
    public Map<String, Object> previousItem(@RequestBody Map<String, Object> body) {
        Map<String, Object> workItem = kind("workItem").getOrDefault(String.valueOf(body.get("backlogId")), Map.of("id", ""));
        List<Object> tasks = select("task", Map.of("taskDefCode", body.get("memo"))).stream().map(task -> task.get("id")).collect(Collectors.toList());
        return ok(select("workItem", Map.of("projectId", workItem.getOrDefault("projectId", ""), "taskId", tasks)).stream()
                .filter(item -> !String.valueOf(item.get("id")).equals(String.valueOf(workItem.get("id"))))
                .max(Comparator.comparing(item -> Long.parseLong(String.valueOf(item.get("id"))))).orElse(null));
    }

    /** The engine's checks of a return and of a cross-BK withdraw of work items: every one is allowed (the withdraw names no further task). */
    @PostMapping({"/api/task/card/isTaskReturn", "/api/task/card/data/revoke/validate"})
    public Map<String, Object> allowReturnAndWithdraw() {
        return ok(null);
    }

    /** Sign process of a workflow (its task by processSerialNumber or by the work item's task): one step per activity with its work items. */
    @PostMapping("/v2/api/workitem/approve/process/by/data")
    public Map<String, Object> signProcessByData(@RequestBody Map<String, Object> data) {
        Map<String, Object> workItem = kind("workItem").get(String.valueOf(data.get("workItemId")));
        List<Map<String, Object>> tasks = data.get("processSerialNumber") != null ? select("task", Map.of("processSerialNumber", data.get("processSerialNumber")))
                : workItem == null ? List.of() : select("task", Map.of("id", workItem.get("taskId")));
        return ok(tasks.stream().map(this::signProcess).collect(Collectors.toList()));
    }

    @GetMapping("/v2/api/workitem/approve/process")
    public Map<String, Object> signProcessByWorkItem(@RequestParam String workItemId) {
        return signProcessByData(Map.of("workItemId", workItemId));
    }

    @GetMapping("/v2/api/backlog/sign/process")
    public Map<String, Object> signProcessByBacklog(@RequestParam String backlogId) {
        Map<String, Object> backlog = kind("backlog").getOrDefault(backlogId, Map.of());
        return signProcessByData(Map.of("workItemId", String.valueOf(backlog.get("workItemId"))));
    }

    /** Sign notices sent for an activity (noticeBefore / noticeAfter) are kept on it. */
    @PostMapping("/api/task/card/approve/informer/update")
    public Map<String, Object> updateInformer(@RequestBody Map<String, Object> body) {
        Map<String, Object> activity = kind("activity").computeIfAbsent(String.valueOf(body.get("activityId")), id -> new LinkedHashMap<>(Map.of("id", id)));
        Map<String, Object> informer = new LinkedHashMap<>((Map<String, Object>) activity.getOrDefault("informer", Map.of()));
        informer.putAll((Map<String, Object>) body.get("informer"));
        activity.put("informer", informer);
        return ok(true);
    }

    @PostMapping("/api/task/card/approve/informer")
    public Map<String, Object> informers(@RequestBody Map<String, List<Object>> body) {
        return ok(select("activity", Map.of("id", body.get("activityIds"))).stream().filter(activity -> activity.get("informer") != null)
                .map(activity -> Map.of("bpmActivityUid", String.valueOf(activity.get("id")), "informer", informer(activity)))
                .collect(Collectors.toList()));
    }

    /** Trace (reassign, handover) of project cards and backlogs: each record of the ids registered with a trace field, as {id, ...trace}. */
    @PostMapping({"/api/project/card/trace/list", "/api/task/card/trace/list"})
    public Map<String, Object> traces(@RequestBody Map<String, Object> body, HttpServletRequest request) {
        boolean project = request.getRequestURI().startsWith("/api/project");
        return ok(select(project ? "projectCard" : "backlog", Map.of("id", body.get(project ? "projectCardIds" : "backlogIds"))).stream()
                .filter(record -> record.get("trace") != null).map(record -> {
                    Map<String, Object> trace = new LinkedHashMap<>((Map<String, Object>) record.get("trace"));
                    trace.put("id", record.get("id"));
                    return trace;
                }).collect(Collectors.toList()));
    }

    /** Backlogs a user completed as agent: the backlog ids of work items whose agentPerformerId is the user. */
    @GetMapping("/api/task/card/agent/backlog")
    public Map<String, Object> agentBacklogs(@RequestParam String agentPerformId) {
        return ok(select("workItem", Map.of("agentPerformerId", agentPerformId)).stream().map(item -> item.get("backlogId")).collect(Collectors.toList()));
    }

    /** Performers of backlogs: each backlog's work item's performer and agent. */
    @PostMapping("/v2/api/workitem/performerInfo/by/backlogIds")
    public Map<String, Object> performers(@RequestBody Map<String, List<Object>> body) {
        return ok(select("workItem", Map.of("backlogId", body.get("backlogIds"))).stream().map(item -> {
            Map<String, Object> performer = new LinkedHashMap<>(item);
            performer.put("performerType", item.get("agentPerformerId") == null ? 0 : 1);
            return performer;
        }).collect(Collectors.toList()));
    }

    /** Closes a backlog; answers the project cards started from it (childProjectCardIds). */
    @PostMapping("/data/taskcard/forceclose")
    public Map<String, Object> forceCloseBacklog(@RequestBody Map<String, Object> param) {
        Object backlogId = param.get("backLogId");
        select("backlog", Map.of("id", backlogId)).forEach(backlog -> backlog.put("closed", true));
        return ok(Map.of("childProjectCardIds", select("projectCard", Map.of("backlogId", backlogId)).stream().map(card -> card.get("id")).collect(Collectors.toList())));
    }

    /** A user's task exceptions by phase: the exception records (tenantSid, userId, phaseName, taskId, taskName, exception,
     *  exceptionDate) of the body's tenantSid and userId. */
    @PostMapping("/v2/api/task/exception/activity/list")
    public Map<String, Object> exceptions(@RequestBody Map<String, Object> condition) {
        Map<String, List<Map<String, Object>>> phases = select("exception", condition).stream()
                .collect(Collectors.groupingBy(e -> Objects.toString(e.get("phaseName"), ""), LinkedHashMap::new, Collectors.toList()));
        return ok(phases.entrySet().stream().map(phase -> Map.of("phaseName", phase.getKey(), "tasks", phase.getValue())).collect(Collectors.toList()));
    }

    /** Closes a project card; answers the project cards started from its backlogs (childProjectCardIds). */
    @PostMapping({"/data/projectcard/forceclose", "/api/project/card/close"})
    public Map<String, Object> closeProjectCard(@RequestBody Map<String, Object> param) {
        Object id = param.getOrDefault("projectCardId", param.get("id"));
        select("projectCard", Map.of("id", id)).forEach(card -> card.put("state", "closed"));
        List<Object> backlogIds = select("backlog", Map.of("projectCardId", id)).stream().map(backlog -> backlog.get("id")).collect(Collectors.toList());
        return ok(Map.of("childProjectCardIds", select("projectCard", Map.of("backlogId", backlogIds)).stream().map(card -> card.get("id")).collect(Collectors.toList())));
    }

    /** The open backlogs of a project card: [{backlogId, taskName, performerId, performerName}]. */
    @GetMapping("/v2/api/task/by-project-card")
    public Map<String, Object> projectCardBacklogs(@RequestParam String projectCardId) {
        return ok(select("backlog", Map.of("projectCardId", projectCardId, "closed", List.of(false, "null"))).stream().map(backlog -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("backlogId", backlog.get("id"));
            item.put("taskName", backlog.get("taskName"));
            item.put("performerId", backlog.get("performerId"));
            item.put("performerName", backlog.get("performerName"));
            return item;
        }).collect(Collectors.toList()));
    }

    /** The open backlogs of the users (userIds) for the mobile department groups, of the task code given as keyword if any: their items. */
    @PostMapping("/v2/api/mobile/task/card/group/list")
    public Map<String, Object> mobileGroupBacklogs(@RequestBody Map<String, Object> condition) {
        Map<String, Object> filter = new LinkedHashMap<>(Map.of("performerId", Objects.requireNonNullElse(condition.get("userIds"), List.of()),
                "closed", List.of(false, "null")));
        if (StringUtils.hasText((String) condition.get("keyword"))) {
            filter.put("taskDefCode", condition.get("keyword"));
        }
        return ok(backlogItems(select("backlog", filter).stream().map(backlog -> backlog.get("id")).collect(Collectors.toList())));
    }

    private String informer(Map<String, Object> activity) {
        try {
            return json.writeValueAsString(activity.get("informer"));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Map<String, Object>> backlogItems(Collection<?> backlogIds) {
        return select("backlog", Map.of("id", new ArrayList<>(backlogIds))).stream().map(backlog -> {
            Map<String, Object> item = new LinkedHashMap<>(backlog);
            item.put("backlogId", backlog.get("id"));
            return item;
        }).collect(Collectors.toList());
    }

    private Map<String, Object> signProcess(Map<String, Object> task) {
        List<Map<String, Object>> steps = select("activity", Map.of("taskId", task.get("id"))).stream().map(activity -> {
            Map<String, Object> step = new LinkedHashMap<>(activity);
            step.put("activityId", String.valueOf(activity.get("id")));
            step.put("initiatorNode", false);
            step.put("workitemList", select("workItem", Map.of("activityId", activity.get("id"))).stream().map(workItem -> {
                Map<String, Object> item = new LinkedHashMap<>(workItem);
                item.put("workitemId", String.valueOf(workItem.get("id")));
                return item;
            }).collect(Collectors.toList()));
            return step;
        }).collect(Collectors.toList());
        Map<String, Object> approval = new LinkedHashMap<>();
        approval.put("taskDefCode", task.get("taskDefCode"));
        approval.put("signProcess", steps);
        return approval;
    }

    /** Records whose fields match the condition; the key "ids" matches the id, a list value holds the record's value. */
    private List<Map<String, Object>> select(String kind, Map<String, Object> condition) {
        return kind(kind).values().stream().filter(record -> condition.entrySet().stream().allMatch(field -> {
            String name = "ids".equals(field.getKey()) ? "id" : field.getKey();
            Collection<?> wanted = field.getValue() instanceof Collection ? (Collection<?>) field.getValue() : List.of(String.valueOf(field.getValue()));
            return wanted.stream().anyMatch(value -> Objects.equals(String.valueOf(value), String.valueOf(record.get(name))));
        })).collect(Collectors.toList());
    }

    private void save(String kind, Map<String, Object> record) {
        kind(kind).computeIfAbsent(String.valueOf(record.get("id")), id -> new LinkedHashMap<>()).putAll(record);
    }

    private Map<String, Map<String, Object>> kind(String kind) {
        return records.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
    }

    private static Map<String, Object> ok(Object response) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 200);
        body.put("response", response);
        return body;
    }
}
