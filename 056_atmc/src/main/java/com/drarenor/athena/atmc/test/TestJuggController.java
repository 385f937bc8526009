/*
 * Exposes a POST endpoint that prints to standard output the keys of the global property map
 * containing "redis", "datasource", "rabbitmq" or "mongodb", then sets a static stop flag on the
 * log appender from the request's page number. Only keys are printed, never their values.
 */
package com.drarenor.athena.atmc.test;

import com.drarenor.dap.middleware.lmc.appender.DwLogbackAppender;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.meta.dto.JaPageReqDTO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test/jugg")
public class TestJuggController {

    private static final Logger log = LoggerFactory.getLogger(TestJuggController.class);

    @Resource
    private Environment environment;
    @PostMapping("/change/lmc")
    public String dto(@RequestBody JaPageReqDTO dto) {
        try {

              // Each pass walks the whole map and matches by substring anywhere in the key; the
              // separator lines mark where one group ends and the next begins.
              JaProperty.getPropertyMap().forEach((s,o)->{
                       if(s.contains("redis")){
                           System.out.println(s);
                       }
                  });
            System.out.println("=======================================");
            System.out.println("=======================================");
              JaProperty.getPropertyMap().forEach((s,o)->{
                          if(s.contains("datasource")){
                              System.out.println(s);
                          }
                  });
            System.out.println("=======================================");
            System.out.println("=======================================");
            JaProperty.getPropertyMap().forEach((s,o)->{
                if(s.contains("rabbitmq")){
                    System.out.println(s);
                }
            });
            System.out.println("=======================================");
            System.out.println("=======================================");
            JaProperty.getPropertyMap().forEach((s,o)->{
                if(s.contains("mongodb")){
                    System.out.println(s);
                }
            });
            MDC.get("PspanId");
            MDC.get("PtxId");
            // pageNumber为0时停止日志上报
            int pageNumber = dto.getPageNumber();
            // IsStop is static, so the flag is shared across the process: a page number of 0 sets
            // it true, and any other value, such as 1 or -3, resets it to false.
            DwLogbackAppender.IsStop=(0==pageNumber)?true:false;
            JaLog.info("DwLogbackAppender.IsStop:{}",DwLogbackAppender.IsStop);

            return "ok";

        } catch (Throwable e) {
            // Any failure, whether from reading the page number or from scanning the properties,
            // reaches the caller unchanged, and the flag is then left as it was.
            throw e;
        }
    }
}
