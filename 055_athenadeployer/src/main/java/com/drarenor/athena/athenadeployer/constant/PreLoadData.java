/*
 * Spring singleton holding a map from an "<env>-<module>" key to a URI. @Accessors(chain = true)
 * makes the generated setter return this, so calls can be chained.
 */
package com.drarenor.athena.athenadeployer.constant;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.stereotype.Component;

/**
 * 启动时从 env 集合加载的 "<env>-<module>" -> URI
 */
@Component
@Data
@Accessors(chain = true)
public class PreLoadData {
    private Map<String, String> envUrl = new HashMap<>();
}
