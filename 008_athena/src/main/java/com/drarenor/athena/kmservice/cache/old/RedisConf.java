/*
 * Binds km.redis.use from configuration; it stays true unless the property says otherwise.
 */
package com.drarenor.athena.kmservice.cache.old;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "km.redis")
public class RedisConf {

    private Boolean use = true;
}
