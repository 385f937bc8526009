/*
 * Turns a release request into persisted deploy tasks and switch tasks, one task per handler node
 * that agrees to produce one. At startup, afterSingletonsInstantiated collects every
 * AbstractDeployTaskNode bean into two static lookup tables keyed by deploy type and switch type.
 * The two generate methods then pick handlers by precedence: a fixed list for named special
 * applications, a fixed list for individual applications, bean names from the application config,
 * or else every registered node. The getters later hand out nodes by task type, wrapped in the
 * detail and log decorators, so generation and execution share the same tables.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployTaskDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationConfig;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.dto.application.ApplicationInfoDto;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 产出发版任务对象
 */
@Component
@Slf4j
public class DeployTaskFactory implements ApplicationContextAware, SmartInitializingSingleton {

    /**
     * Stores each created deploy task, and the individual-application switch tasks, one insert at
     * a time; other switch tasks go through one batch insert.
     */
    @Autowired
    private DeployTaskDao deployTaskDao;
    /**
     * Read only during switch generation, to recover the compile data and application config saved
     * for the earlier deploy.
     */
    @Autowired
    private DeployLogDao deployLogDao;

    /**
     * Set by Spring through setApplicationContext before afterSingletonsInstantiated runs, which
     * reads it to find the handler beans.
     */
    private ApplicationContext applicationContext;

    /**
     * 所有部署节点
     */
    private static final Map<String, AbstractDeployTaskNode> deployNodes = new HashMap<>();
    /**
     * 所有切板节点
     */
    private static final Map<String, AbstractDeployTaskNode> switchNodes = new HashMap<>();
    /**
     * 部署特殊应用执行逻辑
     */
    private static final Map<String, List<DeployTaskTypeEnum>> DEPLOY_SPECIAL_APP = new HashMap<>();
    /**
     * 切板特殊应用执行逻辑
     */
    private static final Map<String, List<SwitchTaskTypeEnum>> SWITCH_SPECIAL_APP = new HashMap<>();
    /**
     * 部署特殊应用类型执行逻辑
     */
    private static final Map<Integer, List<DeployTaskTypeEnum>> DEPLOY_SPECIAL_APP_TYPE = new HashMap<>();
    /**
     * 切板特殊应用类型执行逻辑
     */
    private static final Map<Integer, List<SwitchTaskTypeEnum>> SWITCH_SPECIAL_APP_TYPE = new HashMap<>();

    /**
     * 定义执行【个性化应用】的部署执行逻辑
     */
    private static final List<DeployTaskTypeEnum> DEPLOY_INDIVIDUAL_APP = new ArrayList<>();
    /**
     * 定义执行【个性化应用】的切板执行逻辑
     */
    private static final List<SwitchTaskTypeEnum> SWITCH_INDIVIDUAL_APP = new ArrayList<>();

    /**
     * 初始化部署及切板执行流程
     */
    static {
        //数据标准应用的部署执行逻辑
        List<DeployTaskTypeEnum> specialAppEnumList = new ArrayList<>();
        // Named special applications run only the listed task types, in list order, and skip the
        // config and fallback branches entirely.
        specialAppEnumList.add(DeployTaskTypeEnum.KM_DATA_PUBLISH);
        specialAppEnumList.add(DeployTaskTypeEnum.CLEAR_CACHE);
        specialAppEnumList.add(DeployTaskTypeEnum.DEPLOY_POST);
        DEPLOY_SPECIAL_APP.put("DATASTANDARDS", specialAppEnumList);

        //数据标准应用的切板执行逻辑
        List<SwitchTaskTypeEnum> specialAppEnumList2 = new ArrayList<>();
        // The switch list for the same application key mirrors the deploy list above: data switch,
        // cache clear, then the post step.
        specialAppEnumList2.add(SwitchTaskTypeEnum.KM_DATA_SWITCH);
        specialAppEnumList2.add(SwitchTaskTypeEnum.CLEAR_CACHE);
        specialAppEnumList2.add(SwitchTaskTypeEnum.SWITCH_POST);
        SWITCH_SPECIAL_APP.put("DATASTANDARDS", specialAppEnumList2);

        // Individual applications walk this list in order, and a type with no registered node is
        // skipped, so the list may name types that have no handler bean.
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_KM_DATA_PUBLISH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.IAM_PERMISSION_REMOVAL);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_ADTEMPLATE_PUBLISH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_START_PROJECT_AUTH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_TBB_REPORT_PUBLISH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_TBB_REPORT_AUTH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.ABI_REPORT_PUBLISH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_ABI_REPORT_AUTH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_OTHER_STATEMENT_AUTH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_BASIC_DATA_ENTRY_AUTH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.CLEAR_CACHE);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.DEPLOY_POST);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_ADTEMPLATE_STOP);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_SYNC_MOBILE_DESIGN_CODE);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.GMC_IAM_MODULE_SUPPLEMENT);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_EVENT_PUBLISH);
        DEPLOY_INDIVIDUAL_APP.add(DeployTaskTypeEnum.INDIVIDUAL_DATA_VIEW_PUBLISH);

        // Same rule as the deploy list: list order is creation order, and unregistered switch
        // types are skipped.
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_KM_DATA_SWITCH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_ADTEMPLATE_SWITCH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_TBB_REPORT_SWITCH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.CLEAR_CACHE);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.SWITCH_POST);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_ADTEMPLATE_STOP);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_SYNC_MOBILE_DESIGN_CODE);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.IAM_PERMISSION_REMOVAL);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_START_PROJECT_AUTH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_TBB_REPORT_AUTH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_ABI_REPORT_AUTH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_OTHER_STATEMENT_AUTH);
        SWITCH_INDIVIDUAL_APP.add(SwitchTaskTypeEnum.INDIVIDUAL_BASIC_DATA_ENTRY_AUTH);
    }


    /**
     * Runs once all singletons exist, so every handler bean can be found; before this the static
     * tables are empty and every lookup returns null.
     */
    @Override
    public void afterSingletonsInstantiated() {
        // The map keys are bean names and are not used; each node is indexed by the type string of
        // its own enums instead.
        Map<String, AbstractDeployTaskNode> singleModelPublishHandleMap = applicationContext.getBeansOfType(AbstractDeployTaskNode.class);
        singleModelPublishHandleMap.forEach((key, value) -> {
            // A node can fill either table or both, depending on which of its two type getters
            // return non-null. When two beans report the same type string, the one visited later
            // replaces the earlier one.
            if (value.getDeployType() != null) {
                deployNodes.put(value.getDeployType().getType(), value);
            }
            if (value.getSwitchType() != null) {
                switchNodes.put(value.getSwitchType().getType(), value);
            }
        });
    }


    /**
     * 为applicationContext赋值
     *
     * @param applicationContext applicationContext
     * @throws BeansException
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * 根据发版参数及应用管理中心解析的信息创建新的部署任务
     *
     * @param deployParam
     * @param parseCompileFileResult
     */
    public void generateNewDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // Only the first application entry drives the choice of branch, so the list must hold at
        // least one element or get(0) throws.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        //判断应用发版执行逻辑分类
        if (DEPLOY_SPECIAL_APP.containsKey(applicationData.getApplication())) {
            //执行特殊应用的执行逻辑
            List<DeployTaskTypeEnum> deployTaskTypeEnums = DEPLOY_SPECIAL_APP.get(applicationData.getApplication());
            for (DeployTaskTypeEnum deployTaskTypeEnum : deployTaskTypeEnums) {
                // Unlike the individual branch, there is no null check here, so each type in the
                // special list needs a registered node.
                AbstractDeployTaskNode deployTaskNode = deployNodes.get(deployTaskTypeEnum.getType());
                DeployTask task = deployTaskNode.createDeployTask(deployParam, parseCompileFileResult);
                // A node returns null when it has no work for this release, and then nothing is
                // logged or stored.
                if (task != null) {
                    log.info(String.format("%s %s 创建发版任务:%s", deployParam.getId(), applicationData.getApplication(), deployTaskNode.getClass().getSimpleName()));
                    deployTaskDao.insert(task);
                }
            }
        } else if (applicationInfoDto != null && applicationInfoDto.isIndividual()) {
            //个性化应用执行部署流程
            for (DeployTaskTypeEnum deployTaskTypeEnum : DEPLOY_INDIVIDUAL_APP) {
                AbstractDeployTaskNode deployTaskNode = deployNodes.get(deployTaskTypeEnum.getType());
                if (deployTaskNode != null) {
                    DeployTask deployTask = deployTaskNode.createDeployTask(deployParam, parseCompileFileResult);
                    if (deployTask != null) {
                        log.info(String.format("%s %s 创建发版任务:%s", deployParam.getId(), applicationData.getApplication(), deployTaskNode.getClass().getSimpleName()));
                        deployTaskDao.insert(deployTask);
                    }
                }
            }
        } else {
            //常规功能模块
            //获取当前应用的应用类型
            Integer applicationType = getApplicationType(parseCompileFileResult);
            //获取应用应用配置的执行beans
            Map<Integer, List<String>> publishBeans = getApplicationConfigPublish(parseCompileFileResult);
            // HashMap accepts a null key, so a null app type can still match configs that lack
            // appType. The applicationType != null test below then sends that case to the fallback
            // branch anyway.
            List<String> beans = publishBeans.get(applicationType);
            //走配置化逻辑
            if (applicationType != null && CollUtil.isNotEmpty(beans)) {
                log.info(applicationData.getApplication() + "应用发布走配置化逻辑");
                beans.forEach(bean -> {
                    // Bean names come from the config's publish entries and are looked up in the
                    // Spring context by name. The cast assumes each named bean is an
                    // AbstractDeployTaskNode.
                    AbstractDeployTaskNode deployTaskNode = (AbstractDeployTaskNode) SpringUtil.getBean(bean);
                    DeployTask task = deployTaskNode.createDeployTask(deployParam, parseCompileFileResult);
                    if (task != null) {
                        log.info(String.format("%s %s 创建发版任务:%s", deployParam.getId(), applicationData.getApplication(), deployTaskNode.getClass().getSimpleName()));
                        deployTaskDao.insert(task);
                    }
                });
            } else {
                //走历史逻辑，执行所有发版流程
                log.info(applicationData.getApplication() + "应用发布走历史逻辑");
                // Fallback: every registered deploy node is offered the release. HashMap gives no
                // fixed order, so creation order here is not defined; each node decides by
                // returning null or a task.
                for (AbstractDeployTaskNode deployNode : deployNodes.values()) {
                    DeployTask task = deployNode.createDeployTask(deployParam, parseCompileFileResult);
                    if (task != null) {
                        log.info(String.format("%s %s 创建发版任务:%s", deployParam.getId(), applicationData.getApplication(), deployNode.getClass().getSimpleName()));
                        deployTaskDao.insert(task);
                    }
                }
            }
        }
    }

    /**
     * 根据发版参数及应用管理中心解析的信息创建新的切板任务
     *
     * @param deployParam
     */
    public void generateNewSwitchTask(DeployParamV3 deployParam) {
        // Tasks from the special, config and fallback branches collect here and are stored
        // together by the single batch insert at the end.
        List<DeployTask> deployTasks = new ArrayList<>();
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        //判断应用切板执行逻辑分类
        if (SWITCH_SPECIAL_APP.containsKey(applicationData.getApplication())) {
            //执行特殊应用的执行逻辑
            List<SwitchTaskTypeEnum> deployTaskTypeEnums = SWITCH_SPECIAL_APP.get(applicationData.getApplication());
            for (SwitchTaskTypeEnum switchTaskTypeEnum : deployTaskTypeEnums) {
                AbstractDeployTaskNode deployTaskNode = switchNodes.get(switchTaskTypeEnum.getType());
                DeployTask task = deployTaskNode.createSwitchTask(deployParam);
                if (task != null) {
                    log.info(String.format("%s %s 创建切板任务:%s", deployParam.getId(), applicationData.getApplication(), deployTaskNode.getClass().getSimpleName()));
                    deployTasks.add(task);
                }
            }
        } else if (applicationInfoDto != null && applicationInfoDto.isIndividual()) {
            //个性化应用执行切板流程
            for (SwitchTaskTypeEnum switchTaskTypeEnum : SWITCH_INDIVIDUAL_APP) {
                AbstractDeployTaskNode deployTaskNode = switchNodes.get(switchTaskTypeEnum.getType());
                if (deployTaskNode != null) {
                    DeployTask deployTask = deployTaskNode.createSwitchTask(deployParam);
                    if (deployTask != null) {
                        log.info(String.format("%s %s 创建切板任务:%s", deployParam.getId(), applicationData.getApplication(), deployTaskNode.getClass().getSimpleName()));
                        deployTaskDao.insert(deployTask);
                    }
                }
            }
        } else {
            // Switching runs after deploy, so the type and config are read from the deploy log
            // stored for this application and deploy id, not from a fresh parse result.
            DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(applicationData.getApplication(), deployParam.getId());
            //获取当前应用的应用类型
            Integer appType = deployLog.getCompileData().getInteger("appType");
            //获取应用应用配置的执行beans
            ApplicationConfig applicationConfig = deployLog.getApplicationConfig();
            // This returns null when the log holds no application config.
            // CollUtil.isNotEmpty(null) is false, so that case falls through to the fallback
            // branch.
            List<String> switchBeans = getApplicationConfigSwitch(applicationConfig);
            //走配置化逻辑
            if (appType != null && CollUtil.isNotEmpty(switchBeans)) {
                log.info(applicationData.getApplication() + "应用切板走配置化逻辑");
                switchBeans.forEach(bean -> {
                    AbstractDeployTaskNode deployTaskNode = (AbstractDeployTaskNode) SpringUtil.getBean(bean);
                    DeployTask task = deployTaskNode.createSwitchTask(deployParam);
                    if (task != null) {
                        log.info(String.format("%s %s 创建切板任务:%s", deployParam.getId(), applicationData.getApplication(), deployTaskNode.getClass().getSimpleName()));
                        deployTasks.add(task);
                    }
                });
            } else {
                //走历史逻辑，执行所有切板流程
                log.info(applicationData.getApplication() + "应用发布走历史逻辑");
                // The fallback offers the release to every switch node, in HashMap order, keeping
                // each non-null task for the batch insert.
                for (AbstractDeployTaskNode deployNode : switchNodes.values()) {
                    DeployTask task = deployNode.createSwitchTask(deployParam);
                    if (task != null) {
                        log.info(String.format("%s %s 创建切板任务:%s", deployParam.getId(), applicationData.getApplication(), deployNode.getClass().getSimpleName()));
                        deployTasks.add(task);
                    }
                }
            }
        }
        // In the individual branch nothing is added to deployTasks, so the batch insert gets an
        // empty list there.
        deployTaskDao.batchInsert(deployTasks);
    }

    /**
     * 获取部署前置节点
     *
     * @return
     */
    public AbstractDeployTaskNode getDeployPreTaskNode() {
        // Returns the bare node without the decorators added in getDeployNode, or null if no bean
        // reports the DEPLOY_PRE type.
        AbstractDeployTaskNode taskNode = deployNodes.get(DeployTaskTypeEnum.DEPLOY_PRE.getType());
        return taskNode;
    }

    /**
     * 获取切板前置节点
     *
     * @return
     */
    public AbstractDeployTaskNode getSwitchPreTaskNode() {
        // Also undecorated; null if no bean reports the SWITCH_PRE type.
        AbstractDeployTaskNode taskNode = switchNodes.get(SwitchTaskTypeEnum.SWITCH_PRE.getType());
        return taskNode;
    }

    /**
     * 根据部署类型获取应该节点
     *
     * @param task
     * @return
     */
    public AbstractDeployTaskNode getDeployNode(DeployTask task) {
        // The task's stored type string is the key written by afterSingletonsInstantiated. Fresh
        // wrappers are built on every call: the log decorator is outermost and wraps the detail
        // decorator, which wraps the raw node. An unknown type yields a null node inside the
        // wrappers.
        AbstractDeployTaskNode taskNode = deployNodes.get(task.getType());
        DeployDetailHandleDecorator deployDetailHandleDecorator = new DeployDetailHandleDecorator(taskNode);
        DeployLogHandleDecorator deployLogHandleDecorator = new DeployLogHandleDecorator(deployDetailHandleDecorator);
        return deployLogHandleDecorator;
    }

    /**
     * 根据切板类型获取应该节点
     *
     * @param task
     * @return
     */
    public AbstractDeployTaskNode getSwitchNode(DeployTask task) {
        // Same wrapping order as getDeployNode, but the lookup uses the switch table, so a type
        // present only in the deploy table is not found here.
        AbstractDeployTaskNode taskNode = switchNodes.get(task.getType());
        DeployDetailHandleDecorator deployDetailHandleDecorator = new DeployDetailHandleDecorator(taskNode);
        DeployLogHandleDecorator deployLogHandleDecorator = new DeployLogHandleDecorator(deployDetailHandleDecorator);
        return deployLogHandleDecorator;
    }

    /**
     * 获取应用的应用类型
     *
     * @param parseCompileFileResult
     * @return
     */
    private Integer getApplicationType(ParseCompileFileResult parseCompileFileResult) {
        // A missing application object yields null, which makes generateNewDeployTask skip the
        // config branch.
        JSONObject application = parseCompileFileResult.getApplication();
        if (application == null) {
            return null;
        }
        return application.getInteger("appType");
    }


    /**
     * 获取应用发布投放所需执行的bean
     *
     * @param parseCompileFileResult
     * @return
     */
    private Map<Integer, List<String>> getApplicationConfigPublish(ParseCompileFileResult parseCompileFileResult) {
        // Builds a map from appType to bean names. For example, [{appType:1,
        // publish:[{type:bean,name:a},{type:http}]}] becomes {1:[a]}, because only entries typed
        // bean are kept.
        List<JSONObject> applicationConfigs = parseCompileFileResult.getApplicationConfigList();
        Map<Integer, List<String>> publishBeans = new HashMap<>();
        //应用配置定义的应用类型及beans
        applicationConfigs.forEach(ac -> {
            Integer appType = ac.getInteger("appType");
            List<String> beans = new ArrayList<>();
            JSONArray publish = ac.getJSONArray("publish");
            //不存在发布时记为空列表
            if (CollUtil.isEmpty(publish)) {
                // An empty list is stored rather than skipping the entry, so this type still
                // resolves, but to no beans, and CollUtil.isNotEmpty then routes it to the
                // fallback.
                publishBeans.put(appType, new ArrayList<>());
            } else {
                //publish转换，存在beans则获取所需执行的beans list
                publish.forEach(p -> {
                    // Serialising and re-parsing turns each array element into a JSONObject
                    // whatever form fastjson stored it in.
                    JSONObject pObj = JSONObject.parseObject(JSONObject.toJSONString(p));
                    if ("bean".equals(pObj.getString("type"))) {
                        beans.add(pObj.getString("name"));
                    }
                });
                publishBeans.put(appType, beans);
            }

        });
        return publishBeans;
    }

    /**
     * 获取应用切板所需执行的bean
     *
     * @param applicationConfig
     * @return
     */
    private List<String> getApplicationConfigSwitch(ApplicationConfig applicationConfig) {
        if (applicationConfig == null) {
            return null;
        }
        // Only callbacks typed bean contribute names, and their order is kept, so it becomes the
        // order in which switch tasks are created.
        List<ApplicationConfig.AppCallBack> switched = applicationConfig.getSwitched();
        List<String> beans = new ArrayList<>();
        //筛选类型为bean的切板回调
        switched.forEach(sw -> {
            if ("bean".equals(sw.getType())) {
                beans.add(sw.getName());
            }
        });
        return beans;
    }


}
