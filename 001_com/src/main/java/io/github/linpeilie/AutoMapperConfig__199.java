package io.github.linpeilie;

import org.mapstruct.Builder;
import org.mapstruct.MapperConfig;
import org.mapstruct.ReportingPolicy;

/**
 * 统一配置文件，类似于 Mapper 注解中的配置
 */
@MapperConfig(
    componentModel = "spring-lazy",
    uses = {ConverterMapperAdapter__199.class},
    unmappedTargetPolicy = ReportingPolicy.IGNORE,
    builder = @Builder(disableBuilder = true, buildMethod = "build")
)
public interface AutoMapperConfig__199 {
}
