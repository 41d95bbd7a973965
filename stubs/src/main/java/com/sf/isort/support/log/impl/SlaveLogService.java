/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.log.impl;

import java.io.File;
import java.io.IOException;

/**
 * 下位机日志上传：把目录下全部文件打包后上传平台。
 */
public class SlaveLogService {

    public void upload(String dir, String sys) throws IOException {
        LogService.zipAndPost(new File(dir).listFiles(File::isFile), sys, "slave");
    }
}
