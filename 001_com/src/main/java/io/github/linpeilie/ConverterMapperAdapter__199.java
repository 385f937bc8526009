/*
 * Spring bean that MapStruct mappers configured by AutoMapperConfig__199 use; it holds an
 * autowired Converter.
 */
package io.github.linpeilie;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConverterMapperAdapter__199 {

    /**
     * 实体转换器
     */
    @Autowired
    private Converter converter;


}
