/*
 * Builds and deploys bundles of publishable data, one JSON file per registered Publish module.
 * compile asks every module for the application's data and writes each non-empty result to a file
 * whose name starts with the module's zero-padded @Order value. It then zips the folder and stores
 * it as a CompiledData record. addDeployPlan records a waiting deploy under a per-application
 * Redisson lock and hands the work to a thread pool, where doDeploy unpacks the bundle and replays
 * the files in name order through the module found in publishModule. Progress and outcome are kept
 * in a DeployLog, and timestamped steps are appended to a matching DeployDetail.
 */
package com.drarenor.athena.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.dao.CompiledDataV2MongoDao;
import com.drarenor.athena.dao.DeployDetailMongoDao;
import com.drarenor.athena.dao.DeployLogMongoDao;
import com.drarenor.athena.domain.CompiledData;
import com.drarenor.athena.domain.DeployDetail;
import com.drarenor.athena.domain.DeployLog;
import com.drarenor.athena.domain.FileStore;
import com.drarenor.athena.dto.AppCompileDataResult;
import com.drarenor.athena.dto.ApplicationData;
import com.drarenor.athena.dto.CompileParam;
import com.drarenor.athena.dto.DeployBasicInfoResDto;
import com.drarenor.athena.dto.DeployDataDto;
import com.drarenor.athena.dto.DeployDetailInfoResDto;
import com.drarenor.athena.dto.DeployLogParamDto;
import com.drarenor.athena.dto.DeployLogResDto;
import com.drarenor.athena.dto.DeployParam;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.dto.UserInfoDto;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.publish.Publish;
import com.drarenor.athena.publish.dto.PublishParam;
import com.drarenor.athena.service.DeployService;
import com.drarenor.athena.service.FileStoreService;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import io.jsonwebtoken.lang.Assert;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class DeployServiceImpl implements DeployService {

    @Autowired
    private DeployLogMongoDao deployLogMongoDao;

    @Autowired
    private CompiledDataV2MongoDao compiledDataV2MongoDao;

    @Autowired
    @Qualifier("businessTaskProcessPool")
    private ThreadPoolExecutor businessTaskProcessPool;

    /**
     * Falls back to an empty list when no Publish bean exists (required = false), so init and
     * writeCompileData then loop over nothing.
     */
    @Autowired(required = false)
    private List<Publish> publishList = new ArrayList<>();

    @Autowired
    private FileStoreService fileStoreService;

    @Resource
    private RedissonClient redissonClient;

    @Autowired
    private DeployDetailMongoDao deployDetailMongoDao;

    public static final Map<String,Publish> publishModule = new HashMap<>();

    /**
     * Prefix of the lock name; addDeployPlan and doDeploy append the application code, so deploys
     * of different applications take different locks and do not block each other.
     */
    private static final String DEPLOY_REDIS_KEY = "athena_designer_deployer_";

    @PostConstruct
    public void init(){
        for (Publish publish : publishList) {
            // Unwraps AOP proxies so the @Order annotation and the simple name come from the real
            // class rather than from a proxy class.
            Class<?> targetClass = AopUtils.getTargetClass(publish);
            Order order = targetClass.getAnnotation(Order.class);
            // Every Publish bean class must carry @Order, because its value is read here without a
            // null check before being padded by getOrderSerial.
            String orderSerial = getOrderSerial(order.value());
            // The key uses the target class name, the same name that the files use.
            publishModule.put(orderSerial+targetClass.getSimpleName(),publish);
        }
    }

    /**
     * Returns the new deploy number at once; the deploy itself runs later on
     * businessTaskProcessPool, so callers follow its outcome through the deploy log or
     * queryDeployDetail.
     */
    @Override
    public String addDeployPlan(DeployParam deployParam) {
        ApplicationData applicationData = deployParam.getApplicationData();
        // 判断编译包是否存在 不存在不允许发版
        CompiledData compiledData = compiledDataV2MongoDao.selectByCode(applicationData.getCompileDataCode());
        // jjwt's Assert throws IllegalArgumentException with this message when the bundle code
        // matches no record, before any lock is taken or anything is written.
        Assert.notNull(compiledData,applicationData.getCompileDataCode() + "编译包不存在");
        // 生成唯一编码的发版code
        String deployNo = IdUtil.fastSimpleUUID();
        // 构建发版记录
        DeployLog deployLog = new DeployLog();
        deployLog.setApplication(applicationData.getApplication());
        deployLog.setDeployNo(deployNo);
        deployLog.setCompileData(compiledData);
        deployLog.setType("publish");
        deployLog.setResult("waiting");
        deployLog.setDeployParam(deployParam);
        UserInfoDto userInfoDto = UserInfoDto.create();
        deployLog.setUser(userInfoDto);
        UserHelper.fillCreateInfo(deployLog);
        UserHelper.fillEditInfo(deployLog);
        // 构建发版详情
        DeployDetail deployDetail = new DeployDetail();
        deployDetail.setDeployNo(deployNo);
        deployDetail.setAdpApplication(applicationData.getApplication());
        UserHelper.fillCreateInfo(deployDetail);
        UserHelper.fillEditInfo(deployDetail);
        // 发版锁 防止发版乱序和串版问题
        RLock lock = redissonClient.getLock(DEPLOY_REDIS_KEY+applicationData.getApplication());
        // tryLock without arguments does not wait. A second plan for the same application fails at
        // once while this method or a running doDeploy holds the lock.
        boolean isLock = lock.tryLock();
        try {
            if (!isLock) {
                throw new RuntimeException("该应用正在发版");
            }
            // 将原先waiting和executing的 状态更改为fail
            List<DeployLog> historyDeployLogList = deployLogMongoDao.selectByAppAndResult(applicationData.getApplication(), Arrays.asList("waiting", "executing"));
            // The older records are read before the status update so that their deploy numbers are
            // still known; each then gets a cancellation step appended to its detail.
            if(!historyDeployLogList.isEmpty()) {
                deployLogMongoDao.updateFailByApplicationAndResult(applicationData.getApplication(), Arrays.asList("waiting", "executing"));
                // 批量新增任务取消的发版详情
                List<String> deployNos = historyDeployLogList.stream().map(DeployLog::getDeployNo).collect(Collectors.toList());
                String langStr = "{\"content\":{\"en_US\":\"Task cancellation\",\"zh_CN\":\"任务取消\",\"zh_TW\":\"任務取消\"}}";
                addDeployDetail(langStr, "任务取消", "fail", deployNos, applicationData.getApplication());
            }
            // The insert happens after the older records are failed and while the lock is still
            // held, so that update, which matches waiting records, cannot also fail the new one.
            deployLogMongoDao.insert(deployLog);
            deployDetailMongoDao.insert(deployDetail);
        } finally {
            if (isLock) {
                // The lock is released before the task is queued; doDeploy takes it again on the
                // worker thread, because a Redisson lock belongs to the thread that took it.
                lock.unlock();
            }
        }
        // 多线程部署
        String branchKey = CurThreadInfoUtils.getBranchKey();
        String token = CurThreadInfoUtils.getToken();
        TenantInfo curTokenTenant = CurThreadInfoUtils.getCurTokenTenant();

        // The caller's branch key, token and tenant are copied into the worker thread's context
        // before doDeploy, and cleared in finally because pool threads are reused and would
        // otherwise keep stale values.
        businessTaskProcessPool.execute(() -> {
            try {
                CurThreadInfoUtils.setBranchKey(branchKey);
                CurThreadInfoUtils.setToken(token);
                CurThreadInfoUtils.setCurTokenTenant(curTokenTenant);

                doDeploy(deployNo,applicationData);
            } finally {
                CurThreadInfoUtils.removeToken();
                CurThreadInfoUtils.removeBranchKey();
                CurThreadInfoUtils.removeCurTokenTenant();
            }
        });
        return deployNo;
    }

    /**
     * 执行部署
     *
     * @param: deployNo - 部署号
     * @param: applicationData - 应用数据
     */
    private void doDeploy(String deployNo,ApplicationData applicationData) {
        // 解压缩包的名字 前缀 path
        File zipFile = null;
        File unZipFile = null;
        // 加锁 防止乱序
        RLock lock = redissonClient.getLock(DEPLOY_REDIS_KEY+applicationData.getApplication());
        // Another non-waiting tryLock. If the lock is held elsewhere, the task returns without
        // touching the log, which then keeps its waiting result. The finally block is entered only
        // once the lock is held, so each unlock pairs with a lock.
        boolean deployLock = lock.tryLock();
        if(!deployLock) {
            return;
        }
        try {
            // 查询编译包
            CompiledData compiledData = compiledDataV2MongoDao.selectByCode(applicationData.getCompileDataCode());
            // 记录进入发版
            //这里使用多语取中文取值
            String contentLang = "{\"content\":{\"en_US\":\"Enter the release\",\"zh_CN\":\"进入发版\",\"zh_TW\":\"進入發版\"}}";
            // Records the start step before any file work, so even a run that fails while
            // unpacking shows that it began.
            addDeployDetail(contentLang, "进入发版", "success", Arrays.asList(deployNo), applicationData.getApplication());
            // 解压路径
            String projectDir = System.getProperty("user.dir");

            // The bundle bytes come from the file store through the file id saved on the compiled
            // record by compile.
            FileStore fileStore = fileStoreService.getFile(compiledData.getCompiledDataFileId());
            // 构建文件夹
            zipFile = new File(projectDir + File.separator + fileStore.getFileName() + "." + fileStore.getFileType());
            // Both paths sit in the working directory and are named after the stored file: the
            // bytes are written to name.type and unpacked into a folder named name.
            unZipFile = new File(projectDir + File.separator + fileStore.getFileName());
            // content写壓縮包
            FileUtil.writeBytes(fileStore.getContent(),zipFile);
            // 创建路径
            unZipFile.mkdir();
            // 解压
            ZipUtil.unzip(zipFile,unZipFile);
            // 执行逻辑
            File[] dataFiles = unZipFile.listFiles();
            Arrays.sort(dataFiles);
            // Files are sorted by name; the zero-padded order prefix makes the names themselves
            // sort by @Order.
            for (int i = 0; i < dataFiles.length; i++) {
                File dataFile = dataFiles[i];
                String originalFilename = dataFile.getName();
                int index = originalFilename.lastIndexOf(".");
                // The text before the last dot is the publishModule key, for example 0005 plus a
                // class simple name from a file ending in .json. A name with no dot makes
                // substring throw, and a name with no registered module leaves publish null;
                // either exception is caught below and marks the deploy failed.
                String name = originalFilename.substring(0,index);
                Publish publish = publishModule.get(name);
                // 读取发版数据
                List<String> dataList = FileUtil.readLines(dataFile, Charset.forName("utf-8"));
                deployLogMongoDao.updateProcess(new BigDecimal((i+1)/dataFiles.length+1),deployNo);
                // 一次部署发布包文件里 的所有数据
                for (String data : dataList) {
                    // Raw List because each module converts the JSON line to its own element type.
                    List list = publish.jsonStrToObject(data);
                    DeployDataDto deployDataDto = new DeployDataDto();
                    deployDataDto.setAdpApplication(applicationData.getApplication());
                    deployDataDto.setDeployNo(deployNo);
                    deployDataDto.setPublishData(list);
                    publish.publishAll(deployDataDto);
                }
            }
            //這裡使用多語取中文取值
            // 构建发版详情 发版完成
            String langStr = "{\"content\":{\"en_US\":\"Release completed\",\"zh_CN\":\"发布完成\",\"zh_TW\":\"發布完成\"}}";
            // A successful run closes with two steps, a completed step and then a finish step,
            // before the log is set to progress 1 and success.
            addDeployDetail(langStr, "发布完成", "success", Arrays.asList(deployNo), applicationData.getApplication());
            // 构建发版详情 结束
            langStr = "{\"content\":{\"en_US\":\"Finish\",\"zh_CN\":\"结束\",\"zh_TW\":\"結束\"}}";
            addDeployDetail(langStr, "结束", "finish", Arrays.asList(deployNo), applicationData.getApplication());

            deployLogMongoDao.updateProcessAndResult(new BigDecimal(1),"success",deployNo);
        } catch (Exception e) {
            log.error(deployNo + "发布异常",e);
            deployLogMongoDao.updateProcessAndResult(new BigDecimal(-1),"fail",deployNo);
        } finally {
            // 最后删除解压缩包
            if(zipFile != null) FileUtil.del(zipFile);
            // The temporary zip and folder are removed whether the deploy succeeded or failed;
            // hutool's del removes the folder together with its contents.
            if(unZipFile != null) FileUtil.del(unZipFile);
            // 释放锁
            lock.unlock();
        }
    }

    /**
     * Builds one timestamped step and pushes it onto the detail record of every given deploy
     * number of the application in one DAO call, which lets a batch of cancellations share a
     * single update.
     */
    private void addDeployDetail(String contentLang, String content, String result, List<String> deployNos, String application) {
        // 构建发版详情
        DeployDetail.DetailContent detailContent = new DeployDetail.DetailContent();
        detailContent.setContent(content);
        detailContent.setResult(result);
        detailContent.setTime(new Date());
        //詳情支援多語系並加入多語系內容
        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang,new TypeReference<Map<String, MultiLanguageDTO>>(){});
        detailContent.setLang(lang);

        deployDetailMongoDao.batchUpdatePushContent(deployNos,application,detailContent);
    }

    /**
     * Returns the new bundle code. The same UUID names the temporary folder and, through
     * ZipUtil.zip, the zip written beside it, which becomes the stored file name.
     */
    @Override
    public String compile(CompileParam compileParam) {
        // 生成编译包id
        String compiledCode = IdUtil.fastSimpleUUID();
        String projectDir = System.getProperty("user.dir");
        // 构建文件夹
        File directory = new File(projectDir + File.separator + compiledCode);
        File zip = null;
        try {
            // 创建路径
            directory.mkdir();
            // 创建编译文件夹
            writeCompileData(compileParam.getApplication(),directory);
            // 压缩编译文件夹
            zip = ZipUtil.zip(directory);
            String originalFilename = zip.getName();
            int index = originalFilename.lastIndexOf(".");
            String name = originalFilename.substring(0,index);
            // Splits the zip name at its last dot, so code.zip gives the code as name and zip as
            // type; doDeploy later joins these two back together from the file store.
            String type = originalFilename.substring(index+1);
            // 将zip文件上传到文件服务器
            String fieldId = fileStoreService.uploadFile(new FileInputStream(zip),name,type);
            // 记录编译内容到数据库
            CompiledData compiledData = compileParam.createCompiledData();
            compiledData.setCompiledDataFileId(fieldId);
            compiledData.setCode(compiledCode);
            compiledDataV2MongoDao.insert(compiledData);
        } catch (Exception e) {
            log.error("compile 异常" + e.getMessage(),e);
            // The full stack is logged, then only the message is rethrown in a RuntimeException;
            // in that case no record is inserted.
            throw new RuntimeException(e.getMessage());
        } finally {
            // 删除路径和文件
            FileUtil.del(directory);
            // directory is never null here, while zip stays null if zipping was not reached.
            if(zip != null) FileUtil.del(zip);
        }
        return compiledCode;
    }

    @Override
    public void writeCompileData(String application, File directory) {
        for (Publish publish : publishList) {
            Class<?> aClass = AopUtils.getTargetClass(publish);
            // DataStandardPublish 只在 DATASTANDARDS 应用下发版
            if(aClass.getSimpleName().equals("DataStandardPublish") && !"DATASTANDARDS".equals(application)) {
                continue;
            }
            PublishParam publishParam = new PublishParam();
            publishParam.setApplication(application);
            List list = publish.findAllPublishData(publishParam);
            List compiledPublishData = publish.doCompile(list);
            // 编译内容不存在时不进入发布包
            if(CollectionUtils.isEmpty(compiledPublishData)) {
                continue;
            }
            Order order = aClass.getAnnotation(Order.class);
            // The file name is the publishModule key plus .json; for example, order 12 gives 0012
            // followed by the class simple name, which lets doDeploy map the file back to its
            // module.
            File file = new File(directory, getOrderSerial(order.value()) + aClass.getSimpleName() + ".json");
            // 确保目录存在
            File parentDir = file.getParentFile();
            // The parent is the folder passed in; compile has already created it, so mkdirs runs
            // only when a caller passes a folder that does not yet exist.
            if (!parentDir.exists()) {
                boolean created = parentDir.mkdirs();  // 创建父目录
                if(!created){
                    throw new RuntimeException("目录创建失败: " + parentDir.getAbsolutePath());
                }
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                // The whole compiled list is written as one JSON array; a write error is logged
                // and rethrown, which stops the compile.
                writer.write(JSONObject.toJSONString(compiledPublishData));
            } catch (Exception e) {
                log.error("写入文件异常" + e.getMessage(),e);
                throw new RuntimeException(e.getMessage());
            }
        }

    }

    @Override
    public List<AppCompileDataResult> queryCompileData(List<String> applicationList) {
        // One result per requested application, in request order, even when it has no bundles; a
        // repeated application gives a repeated entry.
        List<AppCompileDataResult> res = new ArrayList<>();
        for (String app : applicationList) {
            List<CompiledData> compiledData = compiledDataV2MongoDao.selectByApplication(app);
            AppCompileDataResult appCompileDataResult = new AppCompileDataResult();
            appCompileDataResult.setCompileDataList(compiledData);
            appCompileDataResult.setApplication(app);
            res.add(appCompileDataResult);
        }
        return res;
    }

    /**
     * Returns at most one record showing what is live. If the latest deploy is waiting or
     * executing, the last successful one is returned carrying the latest result. If the latest
     * succeeded, that deploy is returned; if it failed, the last successful one is returned as
     * stored. Any other result, or no successful deploy to fall back on, yields an empty list.
     */
    @Override
    public List<DeployLogResDto> queryDeployLogByEnv(DeployLogParamDto deployLogParamDto) {
        // 获取最后一次的发版信息
        DeployLog lastOne = deployLogMongoDao.selectLastOne(deployLogParamDto.getApplication());
        if(lastOne == null) {
            return new ArrayList<>();
        }
        // 选出最后一个发版成功的记录
        DeployLog successDeployLog = deployLogMongoDao.selectSuccessOneByApplication(deployLogParamDto.getApplication());
        // 返回当前环境的发版记录
        if("executing".equals(lastOne.getResult()) || "waiting".equals(lastOne.getResult())) {
            if(successDeployLog != null) {
                DeployLogResDto res = DeployLogResDto.create(successDeployLog);
                // For example, while a new deploy is executing, the caller sees the last
                // successful deploy's data but with the result executing.
                res.setResult(lastOne.getResult());
                return Arrays.asList(res);
            }
        } else if("success".equals(lastOne.getResult())) {
            DeployLogResDto res = DeployLogResDto.create(lastOne);
            return Arrays.asList(res);
        } else if("fail".equals(lastOne.getResult())) {
            if(successDeployLog != null) {
                DeployLogResDto res = DeployLogResDto.create(successDeployLog);
                return Arrays.asList(res);
            }
        }
        return new ArrayList<>();
    }

    @Override
    public DeployBasicInfoResDto queryLatestDeployInfo(String application) {
        DeployLog deployLog = deployLogMongoDao.selectLastOne(application);
        // Null rather than an exception when the application has no deploy log.
        if(deployLog == null) {
            return null;
        }
        return DeployBasicInfoResDto.create(deployLog);
    }

    @Override
    public DeployDetailInfoResDto queryDeployDetail(String deployNo, String application) {
        // 确定当前部署号是否存在
        DeployLog deployLog = deployLogMongoDao.selectByDeployNoAndApp(deployNo,application);
        // Throws IllegalArgumentException for an unknown deploy number. The detail is read without
        // a null check; addDeployPlan inserts a log and its detail together under the lock, so a
        // log created there has a detail.
        Assert.notNull(deployLog,deployNo+"没有对应的发版记录");
        DeployDetailInfoResDto deployDetailInfoResDto = new DeployDetailInfoResDto();
        DeployDetail deployDetail = deployDetailMongoDao.selectByDeployNoAndApp(deployNo,application);
        deployDetailInfoResDto.setProcess(deployLog.getProcess());
        deployDetailInfoResDto.setDetailContents(deployDetail.getContents());
        return deployDetailInfoResDto;
    }

    /**
     * Left-pads the order value with zeros to four characters, so 5 becomes 0005 and 120 becomes
     * 0120, while values of four or more digits are kept as they are. Name sorting therefore
     * matches numeric order for values from 0 to 9999.
     */
    private String getOrderSerial(Integer order) {
        String orderStr = order.toString();

        if (orderStr.length() < 4) {
            int len = 4 - orderStr.length(); // 计算需要添加的 0 的数量
            for (int i = 0; i < len; i++) {
                orderStr = "0" + orderStr;
            }
        }
        return orderStr;
    }
}
