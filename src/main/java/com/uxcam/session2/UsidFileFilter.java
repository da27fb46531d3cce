/*
 * Accepts only names ending in lowercase ".usid", so "a.USID" is rejected.
 */
package com.uxcam.session2;

import java.io.File;
import java.io.FilenameFilter;

class UsidFileFilter implements FilenameFilter {
    UsidFileFilter(SessionManager sessionManager) {
    }

    @Override
    public boolean accept(File file, String str) {
        return str.endsWith(".usid");
    }
}
