package com.drarenor.athena.ai.generate.tools.t100.mongo;

import com.drarenor.athena.ai.generate.tools.t100.dto.MongoConfigRequest;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class MongoTemplateFactory implements DisposableBean {

    private static final Map<String, MongoTemplate> templateCache = new ConcurrentHashMap<>();
    private static final Map<String, MongoClient> clientCache = new ConcurrentHashMap<>();

    /**
     * One template and one client are shared per key, so repeated calls with the same user, password,
     * host, port and database reuse a single connection pool.
     */
    public static MongoTemplate getTemplate(MongoConfigRequest req) {
        String key = buildKey(req);
        return templateCache.computeIfAbsent(key, k -> {
            // A database without authentication is reached without credentials.
            String credentials = StringUtils.hasText(req.getUsername()) ? req.getUsername() + ":" + req.getPassword() + "@" : "";
            String uri = String.format(
                    "mongodb://%s%s:%d/%s?authSource=admin",
                    credentials, req.getHost(), req.getPort(), req.getDatabase()
            );
            MongoClient client = MongoClients.create(uri);
            // The client is recorded under the same key so close(key) can shut it; without this
            // the pool would never be closed.
            clientCache.put(key, client);
            return new MongoTemplate(new SimpleMongoClientDatabaseFactory(client, req.getDatabase()));
        });
    }

    /**
     * 关闭指定 key 的连接
     */
    public static void close(String key) {
        // The client is removed before the template, so a later getTemplate for this key builds a
        // fresh client.
        MongoClient client = clientCache.remove(key);
        if (client != null) {
            client.close();
        }
        templateCache.remove(key);
    }

    /**
     * 关闭所有连接
     */
    public static void close() {
        // Iterating the live key set while close(key) removes entries is allowed for
        // ConcurrentHashMap.
        Set<String> keySet = clientCache.keySet();
        for (String key : keySet) {
            close(key);
        }
        templateCache.clear();
    }

    /**
     * The password is part of the key, so a request that differs only in password gets its own
     * template.
     */
    private static String buildKey(MongoConfigRequest req) {
        return req.getUsername() + "@" + req.getHost() + ":" + req.getPort() + "/" + req.getDatabase() + "/" + req.getPassword();
    }

    /**
     * Runs on container shutdown and closes every cached client.
     */
    @Override
    public void destroy() throws Exception {
        // Spring 容器销毁时自动清理
        close();
    }
}
