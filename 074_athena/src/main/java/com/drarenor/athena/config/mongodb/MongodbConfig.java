/*
 * Sets up MongoDB access for Spring when the DesignerDeploymentMode condition matches: one pooled
 * client built from the bound uri, and fourteen database factories on that client, each naming one
 * database from the bound properties. Each factory feeds a converter of matching bean name, whose
 * DbRefResolver reads from that same factory, and each factory and converter pair becomes a
 * MongoTemplate, so callers pick a database by choosing a template bean by name. The unqualified
 * trio (mongoDatabaseFactory, mappingMongoConverter, mongoTemplate) uses the default database, and
 * its template is the one the repositories under BASE_PACKAGE use. getBranchDBNameMap maps branch
 * keys to database names and switches between the default and the individual set on a flag read
 * from CurThreadInfoUtils.
 */
package com.drarenor.athena.config.mongodb;

import com.drarenor.athena.conditional.DesignerDeploymentMode;
import com.drarenor.athena.config.ExtendSimpleMongoRepository;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.config.MongoConfigurationSupport;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * Properties under spring.data.mongodb are bound into the fields below by relaxed binding, so
 * spring.data.mongodb.test-database=design_test sets testDatabase to "design_test". Every bean and
 * repository declared here is registered only when the DesignerDeploymentMode condition matches.
 */
@Configuration
@EnableMongoRepositories(basePackages = MongodbConfig.BASE_PACKAGE,repositoryBaseClass = ExtendSimpleMongoRepository.class)
@ConfigurationProperties(prefix = "spring.data.mongodb")
@Conditional(DesignerDeploymentMode.class)
@Data
@Slf4j
public class MongodbConfig extends MongoConfigurationSupport {

    /**
     * 定义 basePackage，精确到 dao 层，定义的 dao 层下所有接口都使用此数据源
     */
    public static final String BASE_PACKAGE = "com.drarenor.athena.mongodb.repository";

    public static final String MONGO_TEMPLATE_REF = "mongoTemplate";

    /**
     * Connection string for the single shared client. All the databases named below are reached
     * through this one server or cluster, and only the database name differs between them.
     */
    private String uri;
    /**
     * Default database, served by the unqualified factory, converter and template, returned by
     * getDatabaseName, and mapped to "develop" by getBranchDBNameMap outside the individual case.
     */
    private String database;
    private String testDatabase;
    private String masterDatabase;
    private String bakDatabase;
    /**
     * tenantDatabase and runtimeDatabase each back their own template but are never put into the
     * map from getBranchDBNameMap.
     */
    private String tenantDatabase;
    private String runtimeDatabase;
    /**
     * The individual* names are returned by getBranchDBNameMap only while the individual-case flag
     * is true.
     */
    private String individualDevDatabase;
    private String individualTestDatabase;
    private String individualMasterDatabase;
    private String individualBakDatabase;
    private String individualDevBakDatabase;
    private String individualTestBakDatabase;
    private String individualMasterBakDatabase;
    private String individualBakBakDatabase;

    @Bean
    public MongoClient mongoClient() {
        // The pool keeps between 10 and 30 connections. A connection is dropped after one idle
        // minute or one minute of total life, whichever comes first, and the pool refills towards
        // 10. A caller waits up to two minutes for a free connection before the operation fails
        // with a timeout. An unset or malformed uri makes the ConnectionString parse fail at
        // startup.
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(uri))
                .applyToConnectionPoolSettings(builder ->
                        builder.maxSize(30)// 最大连接数
                                .minSize(10) // 最小连接数
                                .maxConnectionIdleTime(1L, TimeUnit.MINUTES)
                                .maxConnectionLifeTime(1L, TimeUnit.MINUTES)
                                .maxWaitTime(2L, TimeUnit.MINUTES)
                ).build();
        // The container owns this client; Spring's inferred destroy method calls its close() on
        // shutdown.
        return MongoClients.create(mongoClientSettings);
    }

    @Bean
    public MongoDatabaseFactory mongoDatabaseFactory() {
        // Logged once, when the singleton factory is created, to show which names were bound.
        log.error("database:" + database);
        log.error("masterDatabase:" + masterDatabase);
        log.error("bakDatabase:" + bakDatabase);
        log.error("tenantDatabase:" + tenantDatabase);
        // The factory checks the name when it is built, so a missing or empty database property
        // makes startup fail for that bean rather than at first use.
        return new SimpleMongoClientDatabaseFactory(mongoClient(), database);
    }

    @Bean
    public MongoDatabaseFactory testMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), testDatabase);
    }

    @Bean
    public MongoDatabaseFactory masterMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), masterDatabase);
    }

    @Bean
    public MongoDatabaseFactory bakMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), bakDatabase);
    }

    @Bean
    public MongoDatabaseFactory tenantMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), tenantDatabase);
    }

    @Bean
    public MongoDatabaseFactory runtimeMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), runtimeDatabase);
    }

    @Bean
    public MongoDatabaseFactory individualDevMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualDevDatabase);
    }

    @Bean
    public MongoDatabaseFactory individualTestMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualTestDatabase);
    }

    @Bean
    public MongoDatabaseFactory individualMasterMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualMasterDatabase);
    }

    @Bean
    public MongoDatabaseFactory individualBakMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualBakDatabase);
    }
    @Bean
    public MongoDatabaseFactory individualDevBakMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualDevBakDatabase);
    }

    @Bean
    public MongoDatabaseFactory individualTestBakMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualTestBakDatabase);
    }
    @Bean
    public MongoDatabaseFactory individualMasterBakMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualMasterBakDatabase);
    }

    @Bean
    public MongoDatabaseFactory individualBakBakMongoDatabaseFactory() {
        return new SimpleMongoClientDatabaseFactory(mongoClient(), individualBakBakDatabase);
    }

    /**
     * With fourteen beans of each type, the two unqualified parameters are resolved by matching
     * their names to the beans mongoDatabaseFactory and mappingMongoConverter, so renaming either
     * parameter can make injection ambiguous.
     */
    @Bean(name = MONGO_TEMPLATE_REF)
    public MongoTemplate mongoTemplate(MongoDatabaseFactory mongoDatabaseFactory, MappingMongoConverter mappingMongoConverter) throws Exception {
        return new MongoTemplate(mongoDatabaseFactory, mappingMongoConverter);
    }

    /**
     * Both qualifiers must name the same database's factory and converter, or DBRef lookups would
     * run against a different database than the template's own reads and writes.
     */
    @Bean("testMongoTemplate")
    public MongoTemplate testMongoTemplate(@Qualifier("testMongoDatabaseFactory")MongoDatabaseFactory testMongoDatabaseFactory,
                                           @Qualifier("testMappingMongoConverter") MappingMongoConverter testMappingMongoConverter) throws Exception {
        return new MongoTemplate(testMongoDatabaseFactory, testMappingMongoConverter);
    }

    @Bean("masterMongoTemplate")
    public MongoTemplate masterMongoTemplate(@Qualifier("masterMongoDatabaseFactory") MongoDatabaseFactory masterMongoDatabaseFactory,
                                             @Qualifier("masterMappingMongoConverter") MappingMongoConverter masterMappingMongoConverter) throws Exception {
        return new MongoTemplate(masterMongoDatabaseFactory, masterMappingMongoConverter);
    }

    @Bean("bakMongoTemplate")
    public MongoTemplate bakMongoTemplate(@Qualifier("bakMongoDatabaseFactory") MongoDatabaseFactory bakMongoDatabaseFactory,
                                          @Qualifier("bakMappingMongoConverter") MappingMongoConverter bakMappingMongoConverter) throws Exception {
        return new MongoTemplate(bakMongoDatabaseFactory, bakMappingMongoConverter);
    }

    /**
     * The qualifier, not the parameter name bakMappingMongoConverter, chooses the injected
     * converter, so this template gets the tenant converter.
     */
    @Bean("tenantMongoTemplate")
    public MongoTemplate tenantMongoTemplate(@Qualifier("tenantMongoDatabaseFactory") MongoDatabaseFactory tenantMongoDatabaseFactory,
                                          @Qualifier("tenantMappingMongoConverter") MappingMongoConverter bakMappingMongoConverter) throws Exception {
        return new MongoTemplate(tenantMongoDatabaseFactory, bakMappingMongoConverter);
    }

    /**
     * Remaining templates repeat the pairing: the factory qualifier and converter qualifier carry
     * the same prefix as the template's bean name.
     */
    @Bean("runtimeMongoTemplate")
    public MongoTemplate runtimeMongoTemplate(@Qualifier("runtimeMongoDatabaseFactory")MongoDatabaseFactory runtimeMongoDatabaseFactory,
                                              @Qualifier("runtimeMappingMongoConverter")MappingMongoConverter runtimeMappingMongoConverter) throws Exception {
        return new MongoTemplate(runtimeMongoDatabaseFactory, runtimeMappingMongoConverter);
    }

    @Bean("individualDevMongoTemplate")
    public MongoTemplate individualDevMongoTemplate(@Qualifier("individualDevMongoDatabaseFactory")MongoDatabaseFactory individualDevMongoDatabaseFactory,
                                              @Qualifier("individualDevMappingMongoConverter")MappingMongoConverter individualDevMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualDevMongoDatabaseFactory, individualDevMappingMongoConverter);
    }

    @Bean("individualTestMongoTemplate")
    public MongoTemplate individualTestMongoTemplate(@Qualifier("individualTestMongoDatabaseFactory")MongoDatabaseFactory individualTestMongoDatabaseFactory,
                                                    @Qualifier("individualTestMappingMongoConverter")MappingMongoConverter individualTestMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualTestMongoDatabaseFactory, individualTestMappingMongoConverter);
    }

    @Bean("individualMasterMongoTemplate")
    public MongoTemplate individualMasterMongoTemplate(@Qualifier("individualMasterMongoDatabaseFactory")MongoDatabaseFactory individualMasterMongoDatabaseFactory,
                                                     @Qualifier("individualMasterMappingMongoConverter")MappingMongoConverter individualMasterMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualMasterMongoDatabaseFactory, individualMasterMappingMongoConverter);
    }

    @Bean("individualBakMongoTemplate")
    public MongoTemplate individualBakMongoTemplate(@Qualifier("individualBakMongoDatabaseFactory")MongoDatabaseFactory individualBakMongoDatabaseFactory,
                                                    @Qualifier("individualBakMappingMongoConverter")MappingMongoConverter individualBakMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualBakMongoDatabaseFactory, individualBakMappingMongoConverter);
    }

    @Bean("individualDevBakMongoTemplate")
    public MongoTemplate individualDevBakMongoTemplate(@Qualifier("individualDevBakMongoDatabaseFactory")MongoDatabaseFactory individualDevBakMongoDatabaseFactory,
                                                       @Qualifier("individualDevBakMappingMongoConverter")MappingMongoConverter individualDevBakMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualDevBakMongoDatabaseFactory, individualDevBakMappingMongoConverter);
    }

    @Bean("individualTestBakMongoTemplate")
    public MongoTemplate individualTestBakMongoTemplate(@Qualifier("individualTestBakMongoDatabaseFactory")MongoDatabaseFactory individualTestBakMongoDatabaseFactory,
                                                        @Qualifier("individualTestBakMappingMongoConverter")MappingMongoConverter individualTestBakMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualTestBakMongoDatabaseFactory, individualTestBakMappingMongoConverter);
    }
    @Bean("individualMasterBakMongoTemplate")
    public MongoTemplate individualMasterBakMongoTemplate(@Qualifier("individualMasterBakMongoDatabaseFactory")MongoDatabaseFactory individualMasterBakMongoDatabaseFactory,
                                                        @Qualifier("individualMasterBakMappingMongoConverter")MappingMongoConverter individualMasterBakMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualMasterBakMongoDatabaseFactory, individualMasterBakMappingMongoConverter);
    }
    @Bean("individualBakBakMongoTemplate")
    public MongoTemplate individualBakBakMongoTemplate(@Qualifier("individualBakBakMongoDatabaseFactory")MongoDatabaseFactory individualBakBakMongoDatabaseFactory,
                                                          @Qualifier("individualBakBakMappingMongoConverter")MappingMongoConverter individualBakBakMappingMongoConverter) throws Exception {
        return new MongoTemplate(individualBakBakMongoDatabaseFactory, individualBakBakMappingMongoConverter);
    }

    /**
     * Unqualified converter for the default database; the MongoMappingContext is the one bean from
     * MongoConfigurationSupport shared by all fourteen converters, so entity metadata is built
     * once.
     */
    @Bean
    public MappingMongoConverter mappingMongoConverter(MongoDatabaseFactory mongoDatabaseFactory, MongoMappingContext context) throws Exception {
        // Referenced documents are fetched through this factory, so a DBRef read via the default
        // template resolves in the default database.
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(mongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("testMappingMongoConverter")
    public MappingMongoConverter testMappingMongoConverter(@Qualifier("testMongoDatabaseFactory")MongoDatabaseFactory testMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(testMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("masterMappingMongoConverter")
    public MappingMongoConverter masterMappingMongoConverter(@Qualifier("masterMongoDatabaseFactory")MongoDatabaseFactory masterMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(masterMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("bakMappingMongoConverter")
    public MappingMongoConverter bakMappingMongoConverter(@Qualifier("bakMongoDatabaseFactory")MongoDatabaseFactory bakMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(bakMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("tenantMappingMongoConverter")
    public MappingMongoConverter tenantMappingMongoConverter(@Qualifier("tenantMongoDatabaseFactory")MongoDatabaseFactory tenantMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(tenantMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("runtimeMappingMongoConverter")
    public MappingMongoConverter runtimeMappingMongoConverter(@Qualifier("runtimeMongoDatabaseFactory")MongoDatabaseFactory runtimeMongoDatabaseFactory,
                                                             MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(runtimeMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    /**
     * Converters of the individual *Bak databases; declaration order does not matter since each is
     * wired purely by its qualifier.
     */
    @Bean("individualDevBakMappingMongoConverter")
    public MappingMongoConverter individualDevBakMappingMongoConverter(@Qualifier("individualDevBakMongoDatabaseFactory") MongoDatabaseFactory individualDevBakMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualDevBakMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("individualTestBakMappingMongoConverter")
    public MappingMongoConverter individualTestBakMappingMongoConverter(@Qualifier("individualTestBakMongoDatabaseFactory") MongoDatabaseFactory individualTestBakMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualTestBakMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    @Bean("individualMasterBakMappingMongoConverter")
    public MappingMongoConverter individualMasterBakMappingMongoConverter(@Qualifier("individualMasterBakMongoDatabaseFactory") MongoDatabaseFactory individualMasterBakMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualMasterBakMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }
    @Bean("individualBakBakMappingMongoConverter")
    public MappingMongoConverter individualBakBakMappingMongoConverter(@Qualifier("individualBakBakMongoDatabaseFactory") MongoDatabaseFactory individualBakBakMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualBakBakMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    /**
     * 单独开发
     */
    @Bean("individualDevMappingMongoConverter")
    public MappingMongoConverter individualDevMappingMongoConverter(@Qualifier("individualDevMongoDatabaseFactory") MongoDatabaseFactory individualDevMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        // Binding the resolver to this factory keeps DBRef loading inside the individual develop
        // database.
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualDevMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    /**
     * 单独测试
     */
    @Bean("individualTestMappingMongoConverter")
    public MappingMongoConverter individualTestMappingMongoConverter(@Qualifier("individualTestMongoDatabaseFactory") MongoDatabaseFactory individualTestMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualTestMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }

    /**
     * 单独上线
     */
    @Bean("individualMasterMappingMongoConverter")
    public MappingMongoConverter individualMasterMappingMongoConverter(@Qualifier("individualMasterMongoDatabaseFactory") MongoDatabaseFactory individualMasterMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualMasterMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }
    /**
     * 单独备份
     */
    @Bean("individualBakMappingMongoConverter")
    public MappingMongoConverter individualBakMappingMongoConverter(@Qualifier("individualBakMongoDatabaseFactory") MongoDatabaseFactory individualBakMongoDatabaseFactory, MongoMappingContext context) throws Exception {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(individualBakMongoDatabaseFactory);
        return getMappingMongoConverter(dbRefResolver, context);
    }


    /**
     * Shared construction for all fourteen converters, differing only in the resolver passed in,
     * so each gets the same type-mapping and conversion setup.
     */
    private MappingMongoConverter getMappingMongoConverter(DbRefResolver dbRefResolver, MongoMappingContext context) throws ClassNotFoundException {
        MappingMongoConverter converter = new MappingMongoConverter(dbRefResolver, context);
        //将类中的 _class 属性删掉
        converter.setTypeMapper(new DefaultMongoTypeMapper(null));
        // customConversions() is a bean method of the support class, so under the configuration
        // proxy every converter receives the same conversions instance.
        converter.setCustomConversions(customConversions());
        return converter;
    }

    /**
     * Name the support class asks for; it is the same default database as the unqualified
     * factory's.
     */
    @Override
    protected String getDatabaseName() {
        return database;
    }

    public String getTenantDatabase() {
        return this.tenantDatabase;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getTestDatabase() {
        return testDatabase;
    }

    public void setTestDatabase(String testDatabase) {
        this.testDatabase = testDatabase;
    }

    public String getMasterDatabase() {
        return masterDatabase;
    }

    public void setMasterDatabase(String masterDatabase) {
        this.masterDatabase = masterDatabase;
    }

    public String getBakDatabase() {
        return bakDatabase;
    }

    public void setBakDatabase(String bakDatabase) {
        this.bakDatabase = bakDatabase;
    }

    public String getIndividualDevDatabase() {
        return individualDevDatabase;
    }

    public void setIndividualDevDatabase(String individualDevDatabase) {
        this.individualDevDatabase = individualDevDatabase;
    }

    public String getIndividualTestDatabase() {
        return individualTestDatabase;
    }

    public void setIndividualTestDatabase(String individualTestDatabase) {
        this.individualTestDatabase = individualTestDatabase;
    }

    public String getIndividualMasterDatabase() {
        return individualMasterDatabase;
    }

    public void setIndividualMasterDatabase(String individualMasterDatabase) {
        this.individualMasterDatabase = individualMasterDatabase;
    }

    public String getIndividualBakDatabase() {
        return individualBakDatabase;
    }

    public void setIndividualBakDatabase(String individualBakDatabase) {
        this.individualBakDatabase = individualBakDatabase;
    }

    public void setTenantDatabase(String tenantDatabase) {
        this.tenantDatabase = tenantDatabase;
    }


    /**
     * Builds a fresh map on each call, so the result reflects the individual-case flag at call
     * time and callers should not keep it across calls. Example: with the flag true,
     * get("test_bak") gives individualTestBakDatabase; with it false, "test_bak" is absent and get
     * returns null.
     */
    public Map<String, String> getBranchDBNameMap() {
        Map<String, String> map = new HashMap<>();
        // The null check comes first because the flag is a Boolean that is unboxed next; an unset
        // flag is treated like false and selects the default set.
        if(CurThreadInfoUtils.getIndividualCase()!=null && (CurThreadInfoUtils.getIndividualCase())){
            //单独场景
            map.put("develop", individualDevDatabase);
            map.put("test", individualTestDatabase);
            map.put("master", individualMasterDatabase);
            map.put("bak", individualBakDatabase);
            map.put("develop_bak", individualDevBakDatabase);
            map.put("test_bak", individualTestBakDatabase);
            map.put("master_bak", individualMasterBakDatabase);
            map.put("bak_bak", individualBakBakDatabase);
        }else{
            // Default case: only the four plain branch keys, with "develop" pointing at the
            // default database; no _bak keys are present.
            map.put("develop", database);
            map.put("test", testDatabase);
            map.put("master", masterDatabase);
            map.put("bak", bakDatabase);
        }
        // Values can be null when a property was never bound, since the map is filled straight
        // from the fields.
        return map;
    }


}
