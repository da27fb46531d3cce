/*
 * Accepts a directory entry when EventCategory.isValid approves the File built from the directory
 * and the name, and logs each verdict under the tag "val72".
 */
package com.uxcam.session2;

import com.uxcam.logging.Logger;
import com.uxcam.storage.EventCategory;

import java.io.File;
import java.io.FilenameFilter;

class ValidFileFilter implements FilenameFilter {
    ValidFileFilter(SessionManager sessionManager) {
    }

    @Override
    public boolean accept(File file, String str) {
        boolean a = EventCategory.isValid(new File(file, str));
        Logger.forTag("val72").log("val is " + a);
        return a;
    }
}
