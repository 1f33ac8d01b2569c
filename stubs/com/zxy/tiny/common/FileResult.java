// Stand-in for Tiny (com.zxy.tiny): the result of compressing one file.
package com.zxy.tiny.common;

public class FileResult {
    public boolean success;
    public String outfile;
}
