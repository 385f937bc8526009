/*
 * Holds one generator run's settings and turns them into a MySQL JDBC URL and a Properties set for
 * the XML parser. toProperties copies each non-null field under its own field name. It also adds
 * the derived connectionURL, so the XML can use any of them as ${name}.
 */
package com.galritor.agile.middleware.db.mybatis.generator;

import java.util.Properties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Settings of one generator run; each field is also a ${name} property of the XML.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class JaMybatisGeneratorXmlParams {

    /**
     * Path of the generator XML on the file system. It is the only field not copied into the
     * properties.
     */
    private String xmlPath;

    private String pojoPackage;
    private String pojoTargetProject;
    private String pojoSuffix;

    private String mapperXmlPackage;
    private String mapperXmlTargetProject;

    private String mapperPackage;
    private String mapperTargetProject;
    private String mapperSuffix;

    private String ip;
    private String port;
    private String database;
    private String userId;
    private String password;

    public String getConnectionURL() {
        return "jdbc:mysql://" + ip + ":" + port + "/" + database
                + "?useUnicode=true&characterEncoding=utf-8&useSSL=false&nullCatalogMeansCurrent=true";
    }

    public Properties toProperties() {
        Properties properties = new Properties();
        put(properties, "pojoPackage", pojoPackage);
        put(properties, "pojoTargetProject", pojoTargetProject);
        put(properties, "pojoSuffix", pojoSuffix);
        put(properties, "mapperXmlPackage", mapperXmlPackage);
        put(properties, "mapperXmlTargetProject", mapperXmlTargetProject);
        put(properties, "mapperPackage", mapperPackage);
        put(properties, "mapperTargetProject", mapperTargetProject);
        put(properties, "mapperSuffix", mapperSuffix);
        put(properties, "ip", ip);
        put(properties, "port", port);
        put(properties, "database", database);
        put(properties, "userId", userId);
        put(properties, "password", password);
        // connectionURL is always present, because getConnectionURL never returns null.
        put(properties, "connectionURL", getConnectionURL());
        return properties;
    }

    /**
     * Properties rejects null values, so null fields are skipped rather than stored.
     */
    private static void put(Properties properties, String key, String value) {
        if (null != value) {
            properties.setProperty(key, value);
        }
    }
}
