/*
 * Generates MyBatis code from an XML file whose ${name} placeholders are filled from the params.
 * Each context's connection, target packages and target folders are then overwritten with the
 * param values. Missing connection, model, SQL map and client sections are created first. Tables
 * without an explicit domain name get camel-case names plus the configured suffixes. Every context
 * also gets the plugin that rewrites mapper XML instead of merging it. Parser and generator
 * warnings collect in one list that is logged after generation.
 */
package com.galritor.agile.middleware.db.mybatis.generator;

import com.galritor.agile.framework.core.dapper.log.JaLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.Context;
import org.mybatis.generator.config.JDBCConnectionConfiguration;
import org.mybatis.generator.config.JavaClientGeneratorConfiguration;
import org.mybatis.generator.config.JavaModelGeneratorConfiguration;
import org.mybatis.generator.config.PluginConfiguration;
import org.mybatis.generator.config.SqlMapGeneratorConfiguration;
import org.mybatis.generator.config.TableConfiguration;
import org.mybatis.generator.config.xml.ConfigurationParser;
import org.mybatis.generator.internal.DefaultShellCallback;
import org.mybatis.generator.internal.util.JavaBeansUtil;

/**
 * Runs MyBatis Generator on an XML config, with the connection, packages, target folders and name
 * suffixes taken from the params. Existing files are overwritten, mapper XML too.
 */
public class JaMybatisGenerator {

    private JaMybatisGenerator() {
    }

    @SneakyThrows
    public static void generateRefresh(JaMybatisGeneratorXmlParams params) {
        List<String> warnings = new ArrayList<>();
        Configuration configuration;
        // The params are passed as properties, so ${pojoPackage} and similar placeholders resolve
        // during parsing. A field left null in the params is absent from the properties.
        try (InputStream inputStream = new FileInputStream(params.getXmlPath())) {
            configuration = new ConfigurationParser(params.toProperties(), warnings).parseConfiguration(inputStream);
        }
        for (Context context : configuration.getContexts()) {
            JDBCConnectionConfiguration jdbc = context.getJdbcConnectionConfiguration();
            // A context without a connection element gets an empty one, so the setters below
            // always have a target.
            if (null == jdbc) {
                jdbc = new JDBCConnectionConfiguration();
                context.setJdbcConnectionConfiguration(jdbc);
            }
            // The MySQL Connector/J driver is used only when the XML names no driver.
            if (null == jdbc.getDriverClass()) {
                jdbc.setDriverClass("com.mysql.cj.jdbc.Driver");
            }
            // Params always override the XML here, so a null userId or password clears whatever
            // the XML had.
            jdbc.setConnectionURL(params.getConnectionURL());
            jdbc.setUserId(params.getUserId());
            jdbc.setPassword(params.getPassword());

            JavaModelGeneratorConfiguration model = context.getJavaModelGeneratorConfiguration();
            if (null == model) {
                model = new JavaModelGeneratorConfiguration();
                context.setJavaModelGeneratorConfiguration(model);
            }
            // The model, SQL map and client targets are overwritten in the same way, even when the
            // XML sets them.
            model.setTargetPackage(params.getPojoPackage());
            model.setTargetProject(params.getPojoTargetProject());

            SqlMapGeneratorConfiguration sqlMap = context.getSqlMapGeneratorConfiguration();
            if (null == sqlMap) {
                sqlMap = new SqlMapGeneratorConfiguration();
                context.setSqlMapGeneratorConfiguration(sqlMap);
            }
            sqlMap.setTargetPackage(params.getMapperXmlPackage());
            sqlMap.setTargetProject(params.getMapperXmlTargetProject());

            JavaClientGeneratorConfiguration client = context.getJavaClientGeneratorConfiguration();
            // Only a newly created client gets XMLMAPPER, which pairs mapper interfaces with XML
            // statements. An existing client keeps its own type and only has its package and
            // folder replaced.
            if (null == client) {
                client = new JavaClientGeneratorConfiguration();
                client.setConfigurationType("XMLMAPPER");
                context.setJavaClientGeneratorConfiguration(client);
            }
            client.setTargetPackage(params.getMapperPackage());
            client.setTargetProject(params.getMapperTargetProject());

            for (TableConfiguration table : context.getTableConfigurations()) {
                // Tables with an explicit domainObjectName, or with a % wildcard in the name, keep
                // the generator's own naming. Example: user_info with pojoSuffix PO and
                // mapperSuffix Mapper becomes UserInfoPO and UserInfoMapper. A null suffix adds
                // nothing.
                if (null == table.getDomainObjectName() && !table.getTableName().contains("%")) {
                    String name = JavaBeansUtil.getCamelCaseString(table.getTableName(), true);
                    table.setDomainObjectName(name + nullToEmpty(params.getPojoSuffix()));
                    table.setMapperName(name + nullToEmpty(params.getMapperSuffix()));
                }
            }

            // The plugin makes existing mapper XML be overwritten rather than merged. It is added
            // to every context on every call, alongside any plugins the XML lists.
            PluginConfiguration unmergeable = new PluginConfiguration();
            unmergeable.setConfigurationType("org.mybatis.generator.plugins.UnmergeableXmlMappersPlugin");
            context.addPluginConfiguration(unmergeable);
        }
        // DefaultShellCallback(true) allows existing Java files to be overwritten. Passing null to
        // generate runs without a progress callback.
        new MyBatisGenerator(configuration, new DefaultShellCallback(true), warnings).generate(null);
        // The list holds both parser and generator warnings, so all of them are logged here.
        warnings.forEach(warning -> JaLog.warn("mybatis generator: {}", warning));
    }

    private static String nullToEmpty(String str) {
        return null == str ? "" : str;
    }
}
