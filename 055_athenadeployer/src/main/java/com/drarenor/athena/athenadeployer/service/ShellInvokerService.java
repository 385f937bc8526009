package com.drarenor.athena.athenadeployer.service;

import java.io.IOException;
import java.util.List;

/**
 * Runs shell commands; failures surface as IOException.
 */
public interface ShellInvokerService {
    /**
     * 操作 shell 命令
     *
     * @param commands
     * @throws IOException
     */
    void operationShellOrder(List<String> commands) throws IOException;
}
