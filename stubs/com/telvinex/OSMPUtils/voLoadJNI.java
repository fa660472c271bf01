/*
 * Stand-in for the video-player SDK's native library loader (the SDK is not here). It loads a
 * library file when one is present and reports false otherwise.
 */
package com.telvinex.OSMPUtils;

import java.io.File;

public class voLoadJNI {

    /** libPath names one library file. */
    public static boolean loadOneLibInPath(String libPath) {
        return load(new File(libPath));
    }

    /** Looks for lib<libName>.so in the folder libPath. */
    public static boolean loadProductLib(String libPath, String libName) {
        return load(new File(libPath, "lib" + libName + ".so"));
    }

    private static boolean load(File lib) {
        if (!lib.isFile()) {
            return false;
        }
        try {
            System.load(lib.getAbsolutePath());
            return true;
        } catch (UnsatisfiedLinkError e) {
            voLog.e("voLoadJNI", "Cannot load " + lib + ": " + e.getMessage());
            return false;
        }
    }
}
