package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.domain.MyDesignerData;

import java.util.HashMap;
import java.util.List;

/**
 * Moves Athena data between the temporary store, template tenants and target tenants.
 */
public interface AthenaDataService {
    /**
     * 清除 Athena 的所有数据
     */
    void deleteTempAthenaData();

    /**
     * 将 Athena 的数据发布到目标租户
     */
    void publishAthenaData(String appCode, String tenantId);

    /**
     * 将填充到 数联云 过度数据库
     * @param version
     */
    void addApplicationVersion(String version) throws InterruptedException;

    /**
     * Overload that narrows the version fill to a single appCode; like the single-argument form it
     * can throw InterruptedException, so callers must handle interruption.
     */
    void addApplicationVersion(String version, String appCode) throws InterruptedException;

    /**
     * Removes the data recorded for the given version.
     */
    void deleteApplicationVersion(String version);

    /**
     *  使用 prod 环境的 appCode数联云 过度数据库收入 tag 信息
     * @param designerData
     * @param application
     */
    void checkTagData(MyDesignerData designerData, Application application);

    /**
     * Check step paired with runDemoDesignerData; the two share the same designer data and
     * application arguments.
     */
    void checkDemoDesignerData(MyDesignerData designerData, Application application);
    /**
     * 将使用 prod 环境的 appCode从 数联云 过度数据库读取 tag 信息
     * @param designerData
     * @param application
     */
    void runDemoDesignerData(MyDesignerData designerData, Application application);

    /**
     * Run step paired with checkTagData for tag data.
     */
    void runDemoTagData(MyDesignerData designerData, Application application);

    /**
     *查询排除后的其他租户
     * @param tenantId
     *
     * @return
     */
    List<String> getTenantListByApplication(String tenantId);

    /**
     *查询排除后的租户
     * @param appCode
     * @param application
     * @param tenantId
     *
     * @return
     */
    String getTemplateTenantByApplicationAndTenant(String appCode, Application application, String tenantId);

    /**
     * 查找模板租户，并在排除后随机获取一个模板租户
     * @param tenantList
     * @return List<String>
     */
    List<String> findTemplateTenant(List<String> tenantList,String runApplication);

    /**
     * 将模板数据再次发布，修复 temp 模板数据 process_event_group 与 process_event 关联存储报错
     * @param tenantId
     * @param sourceTenant
     */
    void modifyDifferenceData(String tenantId, String sourceTenant);

    /**
     * athena 的数据同步到 muise、aisync
     * @param tenantId
     * @param sourceTenant
     */
    void publishTransferDataToRuntimeDb(String tenantId, String sourceTenant);

    /**
     * athena 的数据同步到 muise、aisync
     * @param tenantId
     * @param sourceTenant
     */
    void publishAthenaDataJustForCompare(String tenantId, String sourceTenant);


    /**
     * Each Mongo collection is returned as an untyped key/value map.
     */
    List<HashMap<String,Object>> getMongoCollection();
}
