/*
 * Clones one branch of a remote Git repository into a local directory once the path passes
 * SafeFileUtils.createFile, then releases the repository handles when the clone finishes.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.service.JGitService;
import com.drarenor.athena.athenadeployer.utils.SafeFileUtils;

import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Service;

/**
 * 从 Git 仓库拉取设计数据
 */
@Service
public class JGitServiceImpl implements JGitService {

    @Override
    public void cloneRemoteRepository(String url, String branch, String localPath) throws IOException, GitAPIException {
        // An invalid localPath throws IllegalArgumentException before any network call; clone
        // failures reach the caller as GitAPIException.
        try (Git git = Git.cloneRepository().setURI(url).setBranch(branch).setDirectory(SafeFileUtils.createFile(localPath)).call()) {
            git.getRepository().close();
        }
    }
}
