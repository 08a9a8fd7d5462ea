// Stand-in for afinal's FinalHttp under the obfuscated name net.tsz.afinal.c that utils/OtaUpdater and
// parser/ApkUpdateChecker use: a(url, targetPath, callback) is the same download.
package net.tsz.afinal;

import java.io.File;

public class c extends FinalHttp {
    public void a(String url, String targetPath, net.tsz.afinal.i.a_2<File> callBack) {
        download(url, targetPath, callBack);
    }
}
