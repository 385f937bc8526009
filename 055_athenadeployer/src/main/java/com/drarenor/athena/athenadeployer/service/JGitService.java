package com.drarenor.athena.athenadeployer.service;

import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;

/**
 * Clones a remote Git repository with JGit.
 */
public interface JGitService {
    /**
     * 克隆代码库使用命令
     * 指向特定的第一分支
     * @param url
     * @param localPath
     * @param branch
     * @throws IOException
     * @throws GitAPIException
     */
    void cloneRemoteRepository(String url, String branch, String localPath) throws IOException, GitAPIException;
}
