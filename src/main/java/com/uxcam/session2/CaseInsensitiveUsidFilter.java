/*
 * Accepts file names ending in ".usid" in any letter case, so both "a.usid" and "B.USID" pass.
 */
package com.uxcam.session2;

import java.io.File;
import java.io.FilenameFilter;

class CaseInsensitiveUsidFilter implements FilenameFilter {
    CaseInsensitiveUsidFilter(SessionManager sessionManager) {
    }

    @Override
    public boolean accept(File file, String str) {
        return str.toLowerCase().endsWith(".usid");
    }
}
