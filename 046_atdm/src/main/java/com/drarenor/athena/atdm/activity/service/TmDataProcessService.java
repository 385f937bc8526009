/*
 * Builds the ordered processor list for one page. Each result starts with a system processor of
 * type "service", named appendGlobalParameterService and active at "executeCompleted". After it
 * comes one processor copied from each TmDataProcess that applies to the page, in input order. A
 * process applies when its applyTo is blank, or when one of its comma-separated entries equals the
 * page code.
 */
package com.drarenor.athena.atdm.activity.service;

import com.drarenor.athena.atdm.activity.domain.TmDataProcess;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 动作数据处理Service.
 */
@Service
public class TmDataProcessService {

  private static final String APPEND_GLOBAL_PARAMETER_SERVICE = "appendGlobalParameterService";

  private static final String DATA_SOURCE_PROCESSOR_TYPE = "service";

  /**
   * A new list is built on each call; a null or empty process list returns just the system
   * processor.
   */
  public List<DataSourceProcessor>  analysis(String pageCode, List<TmDataProcess> tmDataProcesses) {
    List<DataSourceProcessor> dataSourceProcessors = new ArrayList<>();
    //补充系统处理器
    createSysActionDataProcess(dataSourceProcessors);
    if(CollectionUtils.isEmpty(tmDataProcesses)) {
      return dataSourceProcessors;
    }
    //作用于本页面与需要所有页面的动作
    getActionDataProcesses(dataSourceProcessors, pageCode, tmDataProcesses);
    return dataSourceProcessors;
  }

  private void getActionDataProcesses(List<DataSourceProcessor> dataSourceProcessors,
      String pageCode, List<TmDataProcess> tmDataProcesses) {
    tmDataProcesses.forEach(tmDataProcess->{
      //作用于本页面与需要所有页面的动作
      if (StringUtils.isNotBlank(tmDataProcess.getApplyTo())) {
        // split drops empty tokens but does not trim, so with applyTo "P1, P2" the second entry is
        // " P2" and does not match page "P2".
        String[] applyTos = StringUtils.split(tmDataProcess.getApplyTo(), ",");
        for (int i=0; i < applyTos.length; i++) {
          // Matching is exact and case-sensitive, and each matching entry adds a processor, so
          // applyTo "P2,P2" with page "P2" adds two.
          if (applyTos[i].equals(pageCode)) {
            dataSourceProcessors.add(createActionDataProcess(tmDataProcess));
          }
        }
      } else {
        dataSourceProcessors.add(createActionDataProcess(tmDataProcess));
      }
    });
  }

  /**
   * Only these five fields are set from the process; the processor's other fields keep their
   * defaults.
   */
  private DataSourceProcessor createActionDataProcess(TmDataProcess tmDataProcess) {
    DataSourceProcessor dataSourceProcessor = new DataSourceProcessor();
    dataSourceProcessor.setType(tmDataProcess.getType());
    dataSourceProcessor.setServiceName(tmDataProcess.getServiceName());
    dataSourceProcessor.setParas(tmDataProcess.getParas());
    dataSourceProcessor.setDataSourceNames(tmDataProcess.getDataSourceNames());
    dataSourceProcessor.setActivePoint(tmDataProcess.getActivePoint());
    return dataSourceProcessor;
  }

  /**
   * Appends to and returns the list it receives; analysis ignores the return value.
   */
  private List<DataSourceProcessor> createSysActionDataProcess(List<DataSourceProcessor> dataSourceProcessors) {
    dataSourceProcessors.add(createAppendGlobalParameter());
    return dataSourceProcessors;
  }

  private DataSourceProcessor createAppendGlobalParameter() {
    DataSourceProcessor dataSourceProcessor = new DataSourceProcessor();
    dataSourceProcessor.setType(DATA_SOURCE_PROCESSOR_TYPE);
    dataSourceProcessor.setServiceName(APPEND_GLOBAL_PARAMETER_SERVICE);
    dataSourceProcessor.setActivePoint("executeCompleted");
    return dataSourceProcessor;
  }

}
