// Stands in for the ADE (agile data engine) snapshot transformations that adt calls with the user token of the IAM stand-in
// (sharing a report in another presentation): trans/list works out the presentations a snapshot's data allows from the
// fields of its pullData (table always; bar, line and pie with a dimension and a numeric measure; statistic with measures
// only); trans/present turns the snapshot into one of them (moduleName) and answers its showDefine, backRecast and
// querySchema. A token IAM did not issue: 401; a snapshot without data or a presentation it does not allow: {code: "-1", msg}.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ade/v1/trans")
public class AdeTransController {

    private final IamController iam;

    public AdeTransController(IamController iam) {
        this.iam = iam;
    }

    @PostMapping("/list")
    public ResponseEntity<Map<String, Object>> list(@RequestHeader(value = "token", required = false) String token,
                                                    @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        List<String>[] fields = fields(AdeDatasetController.map(body.get("snapshot")));
        if (fields[1].isEmpty() && fields[0].isEmpty()) {
            return ResponseEntity.ok(AdeDatasetController.fail("snapshot has no data"));
        }
        return ResponseEntity.ok(ok(trans(fields)));
    }

    @PostMapping("/present")
    public ResponseEntity<Map<String, Object>> present(@RequestHeader(value = "token", required = false) String token,
                                                       @RequestBody Map<String, Object> body) {
        if (iam.identity(token) == null) {
            return IamController.refused();
        }
        Map<String, Object> snapshot = AdeDatasetController.map(body.get("snapshot"));
        String transId = String.valueOf(body.get("moduleName"));
        List<String>[] fields = fields(snapshot);
        if (!trans(fields).contains(transId)) {
            return ResponseEntity.ok(AdeDatasetController.fail("trans " + transId + " is not available for this snapshot"));
        }
        Map<String, Object> showType = new LinkedHashMap<>();
        showType.put("type", List.of(transId));
        showType.put("dimensions", fields[0]);
        showType.put("measures", fields[1]);
        Map<String, Object> bizParams = AdeDatasetController.map(AdeDatasetController.map(snapshot.get("context")).get("bizParams"));
        Map<String, Object> querySchema = new LinkedHashMap<>();
        querySchema.put("question", bizParams.get("question"));
        querySchema.put("showType", transId);
        Map<String, Object> backRecast = new LinkedHashMap<>();
        backRecast.put("snapshotId", snapshot.get("snapshotId"));
        backRecast.put("transId", transId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("snapshotId", snapshot.get("snapshotId"));
        data.put("showType", transId);
        data.put("showDefine", Map.of("showType", List.of(showType)));
        data.put("backRecast", backRecast);
        data.put("querySchema", querySchema);
        return ResponseEntity.ok(ok(data));
    }

    /** [dimension names, measure names] of the snapshot's pullData fields */
    @SuppressWarnings("unchecked")
    private static List<String>[] fields(Map<String, Object> snapshot) {
        List<String> dimensions = new ArrayList<>();
        List<String> measures = new ArrayList<>();
        for (Object step : AdeDatasetController.list(AdeDatasetController.map(snapshot.get("context")).get("pullData"))) {
            Map<String, Object> metadata = AdeDatasetController.map(AdeDatasetController.map(step).get("metadata"));
            Map<String, Object> data = AdeDatasetController.map(AdeDatasetController.map(metadata.get("response")).get("data"));
            for (Object field : AdeDatasetController.list(data.get("field"))) {
                String name = String.valueOf(AdeDatasetController.map(field).get("data_name"));
                (("numeric".equals(AdeDatasetController.map(field).get("data_type"))) ? measures : dimensions).add(name);
            }
        }
        return new List[]{dimensions, measures};
    }

    private static List<String> trans(List<String>[] fields) {
        List<String> trans = new ArrayList<>();
        if (fields[0].isEmpty() && fields[1].isEmpty()) {
            return trans;
        }
        trans.add("table");
        if (!fields[1].isEmpty()) {
            trans.addAll(fields[0].isEmpty() ? List.of("statistic") : List.of("bar", "line", "pie"));
        }
        return trans;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", "0");
        res.put("msg", "success");
        res.put("data", data);
        return res;
    }
}
