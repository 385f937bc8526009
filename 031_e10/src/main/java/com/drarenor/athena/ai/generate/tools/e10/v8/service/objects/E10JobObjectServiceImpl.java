/*
 * Reads job definitions from XML files and stores them as job rows and module-job link rows.
 * execute lists the files under the configured path that match the configured regex. Files whose
 * names start with Workflow go through the workflow parser and have selected fields copied into
 * ProgramInfo; all other files use the standard parser. After removing duplicates, each
 * ProgramInfo gives one SclJob and one SclModuleJob, with the module and the business object both
 * found by type key on the context. Only jobs with a business object are inserted, and only links
 * whose job code matches an inserted job are inserted, each carrying that job's id.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclJob;
import com.drarenor.athena.ai.generate.tools.db.bo.SclModuleJob;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclJobMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclModuleJobMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.ProgramInfoParser;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo.ProgramInfo;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo.ProgramInfoContainer;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.workflow.WorkFlowProgramInfoContainer;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 作业转化
 **/
@Slf4j
@Service
public class E10JobObjectServiceImpl implements ObjectService {

    /**
     * Supplies the ProgramInfoContainer path and file regex used to find the job XML files.
     */
    @Autowired
    private E10Properties e10Properties;

    @Autowired
    private SclJobMapper sclJobMapper;

    @Autowired
    private SclModuleJobMapper sclModuleJobMapper;

    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.JOB;
    }

    @Override
    public void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {

        E10Properties.ProgramInfoContainerInfo programInfoContainer = e10Properties.getProgramInfoContainer();
        SclProductVersion sclProductVersion = context.getSclProductVersion();
        // When no file matches, the method returns without writing anything.
        List<String> xmlFiles = FileLister.getFilePathsWithSuffix(programInfoContainer.getPath(), programInfoContainer.getRegex());
        if (CollectionUtils.isNotEmpty(xmlFiles)) {
            log.debug("找到{}个{}文件 ", xmlFiles.size(), programInfoContainer.getRegex());
            List<ProgramInfo> programInfoList = new ArrayList<>();
            //解析当前路径下所有ProgramInfo相关的文件
            for (String filePath : xmlFiles) {
                File file = new File(filePath);

                //将以Workflow开头的文件专门处理，这种文件格式会稍微有点区别
                if (file.getName().startsWith("Workflow")) {
                    // Only category, strategy, location, type key, title expression, description
                    // and display name are copied from workflow entries. The ProgramInfo id, which
                    // later becomes the job code, is not set here.
                    WorkFlowProgramInfoContainer parser = ProgramInfoParser.workFlowParser(filePath);
                    // A workflow file with no wrapper or an empty entry list adds nothing.
                    if (null != parser.getWorkflowProgramInfos()
                            && CollectionUtils.isNotEmpty(parser.getWorkflowProgramInfos().getWorkFlowProgramInfoList())) {
                        parser.getWorkflowProgramInfos().getWorkFlowProgramInfoList().forEach(res -> {
                            ProgramInfo programInfo1 = new ProgramInfo();
                            programInfo1.setCategory(res.getCategory());
                            programInfo1.setStrategy(res.getStrategy());
                            programInfo1.setLocation(res.getLocation());
                            programInfo1.setTypeKey(res.getTypeKey());
                            programInfo1.setTitleExpression(res.getTitleExpression());
                            programInfo1.setDescription(res.getDescription());
                            programInfo1.setDisplayName(res.getDisplayName());
                            programInfoList.add(programInfo1);
                        });
                    }
                } else {
                    ProgramInfoContainer parser = ProgramInfoParser.parser(filePath);
                    // A standard file with no ProgramInfos element or an empty list adds nothing.
                    if (null != parser.getProgramInfos() && CollectionUtils.isNotEmpty(parser.getProgramInfos().getProgramInfoList())) {
                        programInfoList.addAll(parser.getProgramInfos().getProgramInfoList());
                    }
                }

            }
            List<SclJob> jobs = new ArrayList<>();
            List<SclModuleJob> moduleJobs = new ArrayList<>();

            //处理作业
            Map<String, Long> businessObjectsRel = context.getBusinessObjectsRel();
            Map<String, Long> typeKeysModuleIdRel = context.getTypeKeysModuleIdRel();
            // Duplicates are removed through ProgramInfo.equals, so identical definitions from
            // different files produce one job.
            List<ProgramInfo> programInfos = programInfoList.stream().distinct().toList();
            for (ProgramInfo programInfo : programInfos) {
                //作业和模块的绑定
                SclModuleJob sclModuleJob = new SclModuleJob();
                sclModuleJob.setJobCode(programInfo.getId());
                // When the type-key-to-module map is empty, or has no entry for the type key, the
                // module id stays null.
                if (MapUtils.isNotEmpty(typeKeysModuleIdRel)) {
                    sclModuleJob.setModuleId(MapUtils.getLong(typeKeysModuleIdRel, programInfo.getTypeKey()));
                }
                // The link gets its own id now; its jobId is filled later, once the jobs have been
                // filtered and inserted.
                sclModuleJob.setId(IdUtil.getId());
                sclModuleJob.setProductVersionId(sclProductVersion.getId());
                moduleJobs.add(sclModuleJob);

                //作业信息
                SclJob sclJob = new SclJob();
                sclJob.setCode(programInfo.getId());
                sclJob.setId(IdUtil.getId());
                sclJob.setDescription(programInfo.getDescription());
                sclJob.setName(programInfo.getDisplayName());
                sclJob.setProductVersionId(sclProductVersion.getId());
                if (MapUtils.isNotEmpty(businessObjectsRel)) {
                    Long businessObjectId = MapUtils.getLong(businessObjectsRel, programInfo.getTypeKey());
                    // -1 marks a job whose type key has no business object; such jobs are dropped
                    // before insert. When the whole map is empty the id stays null, and such jobs
                    // are dropped as well.
                    sclJob.setBusinessObjectId(businessObjectId == null ? -1 : businessObjectId);
                }
                // ex1 holds the program location.
                sclJob.setEx1(programInfo.getLocation());
                //这里存储的是typeKeyCode
                sclJob.setEx2(programInfo.getTypeKey());
                jobs.add(sclJob);
            }

            if (CollectionUtils.isNotEmpty(jobs)) {
                // Keeps only jobs whose business object id is neither null nor -1; the links are
                // then matched against this list, not against all built jobs.
                List<SclJob> list = jobs.stream().filter(res -> res.getBusinessObjectId() != null && res.getBusinessObjectId() != -1).toList();
                sclJobMapper.insert(list);
                // Job code maps to the inserted id. For duplicate codes the first job's id wins,
                // so if two jobs share code A, every link for A gets the first job's id.
                Map<String, Long> jobsRel = list.stream().collect(Collectors.toMap(SclJob::getCode, SclJob::getId, (existingValue, newValue) -> existingValue));

                //业务模块关联的作业需要关联jobId
                List<SclModuleJob> sclModuleJobs = new ArrayList<>();
                for (SclModuleJob moduleJob : moduleJobs) {
                    // Links whose job code has no inserted job are logged and left out of the
                    // insert.
                    if (null != jobsRel.get(moduleJob.getJobCode())) {
                        moduleJob.setJobId(jobsRel.get(moduleJob.getJobCode()));
                        sclModuleJobs.add(moduleJob);
                    } else {
                        log.warn("作业{}，没有找到对应的业务模块", moduleJob.getJobCode());
                    }
                }

                // Inserts only the links that have a jobId; this list can be empty.
                sclModuleJobMapper.insert(sclModuleJobs);
            }
        }

    }

    @Override
    public Integer stepIndex() {
        // Reports step index 4 for this service.
        return 4;
    }

    @Override
    public String desc() {
        // Label for this step, meaning job.
        return "【作业】";
    }
}
