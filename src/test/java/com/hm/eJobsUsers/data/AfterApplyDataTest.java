/*
 * Builds checklist data by hand, always with the English CV at "0" percent and a cover letter
 * asked by the job. It checks how the Romanian CV percent and the user's letter change each item's
 * state and the asked, pending and done counts.
 */
package com.hm.eJobsUsers.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The employer's requirements checklist counts what is asked, pending and done. */
public class AfterApplyDataTest {

    /**
     * Only the CV request, the Romanian percent and the user's letter vary between cases.
     */
    private static AfterApplyData data(String cvRequest, String roPercent, String letterByUser) {
        AfterApplyData d = new AfterApplyData();
        d.cv_request = cvRequest;
        d.cv_ro_percent = roPercent;
        d.cv_en_percent = "0";
        d.cover_letter_by_job = "1";
        d.cover_letter_by_user = letterByUser;
        return d;
    }

    @Test
    public void romanianCvCountsAsDoneFromFiftyPercent() {
        AfterApplyData pending = data("ro", "49.9", "0");
        // At 49.9 the Romanian CV is pending (0). The English CV reads -1 under cv_request "ro".
        // That leaves two asked items, the Romanian CV and the letter, and both are unfinished.
        assertEquals(0, pending.getCVRoRequestState());
        assertEquals(-1, pending.getCVEnRequestState());
        assertEquals(2, pending.getRequestNumber());
        assertEquals(2, pending.getRequestUnfinishedNumber());
        assertEquals(0, pending.getRequestFinishedNumber());

        // With 50 percent and a letter text, both asked items turn done: 2 finished, 0 unfinished.
        AfterApplyData done = data("ro", "50", "Stimate angajator");
        assertEquals(1, done.getCVRoRequestState());
        assertEquals(0, done.getRequestUnfinishedNumber());
        assertEquals(2, done.getRequestFinishedNumber());
    }
}
