// Stands in for the athena-designer program (/athena-designer, no part of this project holds it) as deployer (055) calls it:
// applications of a tenant, their compile records, the users' roles on resources, the ABI/TBB inner tokens and the key property
// of each Neo4j node label of its schema. Applications
// are saved to it (/application/save) and roles granted (/auth/grant) by a signed-in user, in memory; a compile records the
// next version of a saved application and stores its compiled-data package (knowledgegraph/application/application.json, the
// application as saved) and its design-data package (<application>/athenadesigner/neo4jActivity/ and
// <application>/knowledgegraphSystem/activityConfigs/, each of its designed activities and activity configs in a file of its own)
// in the DMC stand-in's folder, bucket Athena; answers {code 0 | -1, msg, data}. The tenant is the routerKey header or the token's.
// As apimgmt (035) calls it: preset data values by key (set by the designer's administrators through /presetData/save, e.g.
// apimgmtAuthUserWhiteList, the users allowed to review APIs; none is set from the start) and the API metadata apimgmt pushes
// to the development platform (/apiMetadata/upsertApiToDev), kept per tenant and API name and read back by /apiMetadata/get.
// Its asset centre as 098's aspects call it: design assets saved (/assetCenter/saveAsset) and deleted (/assetCenter/deleteAsset)
// per tenant, type and code, read back by /assetCenter/getAsset. The security review tasks deployer adds after a publish
// (/security/addSecurityTask) and the TBB syncs of its published model tables (/tbb/syncNeedBranch) are kept with the tenant;
// none is reviewed or carried out here. A model deployer has published (/pageDesign/updateModelPublishState) is marked
// published (schema.isPublished) in the modelDriven designs of the tenant's applications, so their next compile carries it.
package com.drarenor.athena.stubs.platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/athena-designer")
public class DesignerController {

    private final IamController iam;
    /** application code -> application as saved, with tenantId and createBy */
    private final Map<String, Map<String, Object>> applications = new ConcurrentHashMap<>();
    /** compile data code -> {code, application, branch, description, version, publishMode, createBy, createDate, compiledDataFileId, designDataFileId} */
    private final Map<String, Map<String, Object>> compiles = new ConcurrentHashMap<>();
    /** Neo4j node label -> property holding the node's key, the same pairs deployer's ITDA publish links nodes by */
    private static final Map<String, String> NODE_KEYS = Map.of("Action", "actionId", "MonitorRule", "code");
    /** designer collection -> the database its data is compiled from */
    private static final Map<String, String> COLLECTION_DATABASES = Map.of("activity", "datamap", "flowGraph", "datamap", "pageView", "datamap",
            "activityConfigs", "knowledgegraphSystem", "paradigm", "knowledgegraphSystem", "principle", "knowledgegraphSystem",
            "principleDetail", "knowledgegraphSystem", "taskRelation", "tagSystem");
    /** granted roles: {userId, role, resourceType, resourceId, tenantId, status} */
    private final List<Map<String, Object>> roles = new ArrayList<>();

    /** preset data key -> value */
    private final Map<String, Object> presetData = new ConcurrentHashMap<>();
    /** tenant id + "/" + type + "/" + code -> design asset as saved, with its assetId */
    private final Map<String, Map<String, Object>> assets = new ConcurrentHashMap<>();
    /** tenant id (none: system level) + "/" + api_name -> API metadata as pushed */
    private final Map<String, Map<String, Object>> apis = new ConcurrentHashMap<>();
    /** security review tasks: {deployId, env, application, publishTime, compiledDataFileId, compileVersion, tenantId} */
    private final List<Map<String, Object>> securityTasks = new CopyOnWriteArrayList<>();
    /** TBB syncs: {application, type, code, productCode, branch, tenantId} */
    private final List<Map<String, Object>> tbbSyncs = new CopyOnWriteArrayList<>();

    @Value("${dmc.local.dir}")
    private String dmcDir;

    private final ObjectMapper json = new ObjectMapper();

    public DesignerController(IamController iam) {
        this.iam = iam;
    }

    /** Saves an application of the caller's tenant: body {code, name, lang, appToken, appType, designs: {collection: [document]}, ...}. */
    @PostMapping("/application/save")
    public Map<String, Object> saveApplication(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                               @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null || body.get("code") == null) {
            return answer(-1, identity == null ? "not signed in" : "code is required", null);
        }
        Map<String, Object> application = new LinkedHashMap<>(body);
        application.put("tenantId", identity.get("tenantId"));
        application.put("createBy", identity.get("userId"));
        applications.put(body.get("code").toString(), application);
        return answer(0, "success", application);
    }

    @GetMapping("/application/getApplicationByCode")
    public Map<String, Object> applicationByCode(@RequestParam("code") String code) {
        return answer(0, "success", applications.get(code));
    }

    @GetMapping("/application/allAppInTenant")
    public Map<String, Object> allAppInTenant(@RequestHeader(value = "routerKey", required = false) String routerKey,
                                              @RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        String tenantId = tenant(routerKey, token);
        return answer(0, "success", applications.values().stream().filter(app -> Objects.equals(tenantId, app.get("tenantId")))
                .collect(Collectors.toList()));
    }

    @PostMapping("/application/queryApplicationByCodes")
    public Map<String, Object> applicationsByCodes(@RequestBody List<String> codes) {
        return answer(0, "success", codes.stream().map(applications::get).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    /** Compiles a saved application (its designs as athenadesigner/&lt;collection&gt;, one document a line): body {application, branch, description}; data is the code of the compile record. */
    @PostMapping("/compile/compile")
    public Map<String, Object> compile(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                       @RequestBody Map<String, Object> body) throws IOException {
        Map<String, Object> identity = iam.identity(token);
        Object application = body.get("application");
        if (identity == null || application == null || !applications.containsKey(application.toString())) {
            return answer(-1, identity == null ? "not signed in" : "no application " + application, null);
        }
        Map<String, Object> compile = new LinkedHashMap<>();
        compile.put("code", UUID.randomUUID().toString().replace("-", ""));
        compile.put("application", application);
        compile.put("branch", body.getOrDefault("branch", "develop"));
        compile.put("description", body.get("description"));
        compile.put("publishMode", "new");
        compile.put("createBy", identity.get("userId"));
        compile.put("createDate", LocalDateTime.now().toString());
        synchronized (compiles) {
            compile.put("version", String.valueOf(compileList(application.toString()).size() + 1));
            compile.put("compiledDataFileId", UUID.randomUUID().toString());
            Path folder = Files.createDirectories(Paths.get(dmcDir, "Athena", compile.get("compiledDataFileId").toString()));
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(folder.resolve(application + "_" + compile.get("version") + ".zip")))) {
                zip.putNextEntry(new ZipEntry("knowledgegraph/application/application.json"));
                zip.write(json.writeValueAsBytes(applications.get(application.toString())));
                Map<?, ?> designs = (Map<?, ?>) applications.get(application.toString()).getOrDefault("designs", Map.of());
                for (Map.Entry<?, ?> design : designs.entrySet()) {
                    zip.putNextEntry(new ZipEntry("athenadesigner/" + design.getKey() + "/" + design.getKey() + ".json"));
                    for (Object document : (List<?>) design.getValue()) {
                        zip.write(json.writeValueAsBytes(document));
                        zip.write('\n');
                    }
                }
            }
            compile.put("designDataFileId", UUID.randomUUID().toString());
            Path designFolder = Files.createDirectories(Paths.get(dmcDir, "Athena", compile.get("designDataFileId").toString()));
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(designFolder.resolve(application + "_" + compile.get("version") + "_design.zip")))) {
                Map<?, ?> designs = (Map<?, ?>) applications.get(application.toString()).getOrDefault("designs", Map.of());
                designData(zip, application + "/athenadesigner/neo4jActivity/", designs.get("activity"));
                designData(zip, application + "/knowledgegraphSystem/activityConfigs/", designs.get("activityConfigs"));
            }
            compiles.put(compile.get("code").toString(), compile);
        }
        return answer(0, "success", compile.get("code"));
    }

    /** A folder of the design-data package (written even when empty) with each document of a design collection in a file of its own. */
    private void designData(ZipOutputStream zip, String folder, Object documents) throws IOException {
        zip.putNextEntry(new ZipEntry(folder));
        int file = 0;
        for (Object document : documents instanceof List ? (List<?>) documents : List.of()) {
            zip.putNextEntry(new ZipEntry(folder + ++file + ".json"));
            zip.write(json.writeValueAsBytes(document));
        }
    }

    @GetMapping("/compile/queryCompiledDataByCode")
    public Map<String, Object> compiledData(@RequestParam("code") String code) {
        return answer(0, "success", compiles.get(code));
    }

    @GetMapping("/compile/queryCompiledDataList")
    public Map<String, Object> compiledDataList(@RequestParam("application") String application) {
        return answer(0, "success", compileList(application));
    }

    /** The newest compile of an application: majorVersion counts its compiles, minorVersion is "0". */
    @GetMapping("/compile/queryCompileVersion")
    public Map<String, Object> compileVersion(@RequestParam("application") String application) {
        int compiled = compileList(application).size();
        if (compiled == 0) {
            return answer(-1, "not compiled: " + application, null);
        }
        return answer(0, "success", Map.of("application", application, "majorVersion", compiled, "minorVersion", "0"));
    }

    @GetMapping("/collection/queryAllCollectionPk")
    public Map<String, Object> collectionPks() {
        return answer(0, "success", COLLECTION_DATABASES.entrySet().stream()
                .map(e -> Map.of("collection", e.getKey(), "databaseName", e.getValue())).collect(Collectors.toList()));
    }

    @GetMapping("/neo4j/queryNeo4jNodeKeyJson")
    public Map<String, Object> neo4jNodeKeyJson() {
        return answer(0, "success", NODE_KEYS);
    }

    /** Grants a role on a resource: body {userId, role, resourceType, resourceId}; the user defaults to the caller. */
    @PostMapping("/auth/grant")
    public Map<String, Object> grant(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                     @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null || body.get("role") == null || body.get("resourceType") == null) {
            return answer(-1, identity == null ? "not signed in" : "role and resourceType are required", null);
        }
        Map<String, Object> role = new LinkedHashMap<>(body);
        role.putIfAbsent("userId", identity.get("userId"));
        role.put("tenantId", identity.get("tenantId"));
        role.put("status", "PASSED");
        synchronized (roles) {
            roles.add(role);
        }
        return answer(0, "success", role);
    }

    /** The roles on resources of the type named by role, with the tenant super-admins, of the routerKey tenant. */
    @GetMapping("/auth/queryResourceRole")
    public Map<String, Object> resourceRoles(@RequestParam("role") String resourceType,
                                             @RequestHeader(value = "routerKey", required = false) String routerKey,
                                             @RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        String tenantId = tenant(routerKey, token);
        synchronized (roles) {
            return answer(0, "success", roles.stream().filter(role -> tenantId == null || tenantId.equals(role.get("tenantId")))
                    .filter(role -> resourceType.equals(role.get("resourceType")) || "tenant:super".equals(role.get("role")))
                    .collect(Collectors.toList()));
        }
    }

    @GetMapping("/activityConfigs/getAbiInnerToken")
    public Map<String, Object> abiInnerToken(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token) {
        return innerToken("abi", token, null);
    }

    @GetMapping("/activityConfigs/getTbbInnerToken")
    public Map<String, Object> tbbInnerToken(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                             @RequestHeader(value = "branch", required = false) String branch) {
        return innerToken("tbb", token, branch);
    }

    private Map<String, Object> innerToken(String system, String token, String branch) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return answer(-1, "not signed in", null);
        }
        return answer(0, "success", String.join(":", system, String.valueOf(identity.get("tenantId")),
                String.valueOf(identity.get("userId")), branch == null ? "develop" : branch));
    }

    private List<Map<String, Object>> compileList(String application) {
        return compiles.values().stream().filter(compile -> application.equals(compile.get("application"))).collect(Collectors.toList());
    }

    private String tenant(String routerKey, String token) {
        if (routerKey != null && !routerKey.isBlank() && !"noRouterKey".equals(routerKey)) {
            return routerKey;
        }
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? null : Objects.toString(identity.get("tenantId"), null);
    }

    /** Sets a preset data value by a signed-in user: body {key, value}. */
    @PostMapping("/presetData/save")
    public Map<String, Object> savePresetData(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                              @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null || body.get("key") == null || body.get("value") == null) {
            return answer(-1, iam.identity(token) == null ? "not signed in" : "key and value are required", null);
        }
        presetData.put(body.get("key").toString(), body.get("value"));
        return answer(0, "success", body.get("value"));
    }

    /** The value of a preset data key: {code 0, data: value | null}. */
    @GetMapping("/presetData/getPresetDataObject")
    public Map<String, Object> presetData(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token, @RequestParam("key") String key) {
        return iam.identity(token) == null ? answer(-1, "not signed in", null) : answer(0, "success", presetData.get(key));
    }

    /** Inserts or replaces the metadata of an API {api_name, api_version, tenantId, description, data_metadata, ...}: {code 0, data: it}. */
    @PostMapping("/apiMetadata/upsertApiToDev")
    public Map<String, Object> upsertApi(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                         @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null || body.get("api_name") == null) {
            return answer(-1, iam.identity(token) == null ? "not signed in" : "api_name is required", null);
        }
        Map<String, Object> api = new LinkedHashMap<>(body);
        apis.put(Objects.toString(body.get("tenantId"), "") + "/" + body.get("api_name"), api);
        return answer(0, "success", api);
    }

    /** The metadata of an API of the tenant, else the system-level one: {code 0, data: it | null}. */
    @GetMapping("/apiMetadata/get")
    public Map<String, Object> api(@RequestParam("apiName") String apiName, @RequestParam(value = "tenantId", required = false) String tenantId) {
        return answer(0, "success", apis.getOrDefault(Objects.toString(tenantId, "") + "/" + apiName, apis.get("/" + apiName)));
    }

    /** Registers (or replaces) a design asset of the caller's tenant: body {type, code, assetName, assetDesc, businessData,
     *  manageContext: {application, ...}}; {code 0, data: the asset with its assetId}. */
    @PostMapping("/assetCenter/saveAsset")
    public Map<String, Object> saveAsset(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                         @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null || body.get("type") == null || body.get("code") == null) {
            return answer(-1, identity == null ? "not signed in" : "type and code are required", null);
        }
        String key = identity.get("tenantId") + "/" + body.get("type") + "/" + body.get("code");
        Map<String, Object> asset = new LinkedHashMap<>(body);
        Map<String, Object> old = assets.get(key);
        asset.put("assetId", old == null ? UUID.randomUUID().toString() : old.get("assetId"));
        asset.put("tenantId", identity.get("tenantId"));
        assets.put(key, asset);
        return answer(0, "success", asset);
    }

    /** Deletes design assets of the caller's tenant: body [{type, code, manageContext: {dataId}}] (with a dataId, only the
     *  asset saved with that dataId); {code 0, data: {deleted: number}}. */
    @PostMapping("/assetCenter/deleteAsset")
    public Map<String, Object> deleteAsset(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                           @RequestBody List<Map<String, Object>> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return answer(-1, "not signed in", null);
        }
        int deleted = 0;
        for (Map<String, Object> asset : body) {
            String key = identity.get("tenantId") + "/" + asset.get("type") + "/" + asset.get("code");
            Map<String, Object> saved = assets.get(key);
            Object dataId = dataId(asset);
            if (saved != null && (dataId == null || dataId.equals(dataId(saved))) && assets.remove(key, saved)) {
                deleted++;
            }
        }
        return answer(0, "success", Map.of("deleted", deleted));
    }

    private static Object dataId(Map<String, Object> asset) {
        return asset.get("manageContext") instanceof Map ? ((Map<?, ?>) asset.get("manageContext")).get("dataId") : null;
    }

    /** The asset of the caller's tenant: {code 0, data: asset | null}. */
    @GetMapping("/assetCenter/getAsset")
    public Map<String, Object> asset(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                     @RequestParam("type") String type, @RequestParam("code") String code) {
        Map<String, Object> identity = iam.identity(token);
        return identity == null ? answer(-1, "not signed in", null) : answer(0, "success", assets.get(identity.get("tenantId") + "/" + type + "/" + code));
    }

    /** Adds a security review task of a publish: body {deployId, env, application, publishTime, compiledDataFileId, compileVersion}. */
    @PostMapping("/security/addSecurityTask")
    public Map<String, Object> addSecurityTask(@RequestHeader(value = "routerKey", required = false) String routerKey,
                                               @RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                               @RequestBody Map<String, Object> body) {
        String tenantId = tenant(routerKey, token);
        if (tenantId == null) {
            return answer(-1, "not signed in", null);
        }
        Map<String, Object> task = new LinkedHashMap<>(body);
        task.put("tenantId", tenantId);
        securityTasks.add(task);
        return answer(0, "success", task);
    }

    /** Adds a TBB sync of a published table or view: body {application, type, code, productCode, branch}. */
    @PostMapping("/tbb/syncNeedBranch")
    public Map<String, Object> syncTbbNeedBranch(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                 @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return answer(-1, "not signed in", null);
        }
        Map<String, Object> sync = new LinkedHashMap<>(body);
        sync.put("tenantId", identity.get("tenantId"));
        tbbSyncs.add(sync);
        return answer(0, "success", sync);
    }

    /** Marks a model of a service published: body {modelCode, serviceCode, branch}; data is the number of models marked. */
    @PostMapping("/pageDesign/updateModelPublishState")
    @SuppressWarnings("unchecked")
    public Map<String, Object> updateModelPublishState(@RequestHeader(value = IamController.USER_TOKEN, required = false) String token,
                                                       @RequestBody Map<String, Object> body) {
        Map<String, Object> identity = iam.identity(token);
        if (identity == null) {
            return answer(-1, "not signed in", null);
        }
        int marked = 0;
        for (Map<String, Object> application : applications.values()) {
            Object documents = ((Map<?, ?>) application.getOrDefault("designs", Map.of())).get("modelDriven");
            if (!Objects.equals(identity.get("tenantId"), application.get("tenantId")) || !(documents instanceof List)) {
                continue;
            }
            for (Object document : (List<?>) documents) {
                Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) document).get("publishModelDrivenInfo");
                if (info == null || !Objects.equals(body.get("serviceCode"), info.get("serviceCode")) || !(info.get("publishModels") instanceof List)) {
                    continue;
                }
                for (Object model : (List<?>) info.get("publishModels")) {
                    Object schema = ((Map<?, ?>) model).get("schema");
                    if (Objects.equals(body.get("modelCode"), ((Map<?, ?>) model).get("code")) && schema instanceof Map) {
                        ((Map<String, Object>) schema).put("isPublished", true);
                        marked++;
                    }
                }
            }
        }
        return answer(0, "success", marked);
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
