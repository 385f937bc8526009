// Stands in for the platform's tag system as knowledgegraph calls it (tagSystemUrl): tags of a plugin are kept as sent by
// batchTags, removed for the plugins cleanTags names, and initTagData rebuilds the tag data from what is kept (its answer
// counts the tags of each plugin), in memory.
package com.drarenor.athena.stubs.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TagSystemController {

    /** pluginId -> its tag entities */
    private final Map<String, List<Object>> tags = new ConcurrentHashMap<>();

    /** body {pluginId, tagEntities: [...]}: replaces the plugin's tags; answers how many it holds */
    @PostMapping("/tag/batchTags")
    public Map<String, Object> batchTags(@RequestBody Map<String, Object> body) {
        String pluginId = Objects.toString(body.get("pluginId"), "");
        List<Object> entities = body.get("tagEntities") instanceof Collection ? new ArrayList<>((Collection<?>) body.get("tagEntities")) : new ArrayList<>();
        tags.put(pluginId, entities);
        return Map.of("status", 200, "response", entities.size());
    }

    /** body {pluginIds: [...]}: drops those plugins' tags; answers how many were dropped */
    @PostMapping("/tag/cleanTags")
    public Map<String, Object> cleanTags(@RequestBody Map<String, Object> body) {
        int dropped = 0;
        if (body.get("pluginIds") instanceof Collection) {
            for (Object pluginId : (Collection<?>) body.get("pluginIds")) {
                List<Object> removed = tags.remove(Objects.toString(pluginId));
                dropped += removed == null ? 0 : removed.size();
            }
        }
        return Map.of("status", 200, "response", dropped);
    }

    /** rebuilds the tag data: answers the number of tags of each plugin */
    @PostMapping("/tag/initTagData")
    public Map<String, Object> initTagData() {
        Map<String, Integer> counts = new TreeMap<>();
        tags.forEach((pluginId, entities) -> counts.put(pluginId, entities.size()));
        return Map.of("status", 200, "response", counts);
    }
}
