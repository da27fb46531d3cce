/*
 * Holds one job application's data and grades three items, the CV, the mini interview and the
 * cover letter, as 1, 0 or -1, then counts those grades in three ways. The CV grade combines two
 * language states and adds at most one to any total. The convert methods copy map values into
 * lists in the maps' key order. The state methods need cv_request to be non-null, and a requested
 * language's percent string must parse as a number.
 */
package com.hm.eJobsUsers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AfterApplyData implements Serializable {
    public String job_id;
    public String cv_lang_aplied;
    public String cv_request;
    public String check_steps_before_apply;
    public String check_steps_after_apply;

    public String cv_ro_percent;
    public String cv_en_percent;
    public String mini_interview_by_job;
    public String mini_interview_by_user;
    public String cover_letter_by_job;
    public String cover_letter_by_user;
    public String content_cover_letter;

    public ArrayList<String> miniInterviewQuestionsList = new ArrayList<>();
    public ArrayList<String> miniInterviewAnswersList = new ArrayList<>();

    public int requestCode;

    private LinkedHashMap<String, String> mini_interview_questions;
    private LinkedHashMap<String, String> mini_interview_answers;

    /**
     * The list is rebuilt from scratch on each call, so a null or empty map leaves it empty.
     */
    public void convertMiniInterviewQuestionsFromMapToList() {
        miniInterviewQuestionsList = new ArrayList<>();
        if (mini_interview_questions != null && mini_interview_questions.size() > 0) {
            Object[] keys = mini_interview_questions.keySet().toArray();
            if (keys != null) {
                for (int i = 0; i < mini_interview_questions.size(); i++) {
                    miniInterviewQuestionsList.add(mini_interview_questions.get(keys[i]));
                }
            }
        }
    }

    /**
     * Unlike the question conversion, existing entries are kept and the map values are appended
     * after them.
     */
    public void convertMiniInterviewAnswerFromMapToList() {
        if (miniInterviewAnswersList == null) {
            miniInterviewAnswersList = new ArrayList<>();
        }
        if (mini_interview_answers != null && mini_interview_answers.size() > 0) {
            Object[] keys = mini_interview_answers.keySet().toArray();
            if (keys != null) {
                for (int i = 0; i < mini_interview_answers.size(); i++) {
                    miniInterviewAnswersList.add(mini_interview_answers.get(keys[i]));
                }
            }
        }
    }

    /**
     * Counts items graded 0, the CV once if either language is 0. Example: ro 0, mini interview 1,
     * cover letter 0 gives 2.
     */
    public int getRequestUnfinishedNumber() {
        int number = 0;
        if (getCVRoRequestState() == 0 || getCVEnRequestState() == 0)
            number++;
        if (getMiniInterviewRequestState() == 0)
            number++;
        if (getCoverLetterRequestState() == 0)
            number++;
        return number;
    }

    /**
     * Counts items not graded -1; the CV adds one if either language is 0 or 1.
     */
    public int getRequestNumber() {
        int number = 0;
        if (getCVRoRequestState() == 0 || getCVRoRequestState() == 1
                || getCVEnRequestState() == 0 || getCVEnRequestState() == 1)
            number = number + 1;
        if (getMiniInterviewRequestState() == 0 || getMiniInterviewRequestState() == 1)
            number = number + 1;
        if (getCoverLetterRequestState() == 0 || getCoverLetterRequestState() == 1)
            number = number + 1;
        return number;
    }

    /**
     * The CV counts as finished when one language is 1 and the other is 1 or -1, so a 0 on either
     * side keeps it out. With cv_request "all" both are 1.
     */
    public int getRequestFinishedNumber() {
        int number = 0;
        if (getCVRoRequestState() == 1 && getCVEnRequestState() == 1
                || getCVRoRequestState() == 1 && getCVEnRequestState() == -1
                || getCVRoRequestState() == -1 && getCVEnRequestState() == 1)
            number = number + 1;
        if (getMiniInterviewRequestState() == 1)
            number = number + 1;
        if (getCoverLetterRequestState() == 1)
            number = number + 1;
        return number;
    }

    /**
     * Example: cv_request "ro" with cv_ro_percent "59.5" gives 0 and "60" gives 1; "all" gives 1
     * without parsing; any other request gives -1. A null cv_request, or a non-numeric percent
     * when "ro" is requested, throws.
     */
    public int getCVRoRequestState() {
        int cvRoState;
        if (cv_request.equals("all") || (cv_request.equals("ro") && Double.parseDouble(cv_ro_percent) >= 60))
            cvRoState = 1;
        else if (cv_request.equals("ro") && Double.parseDouble(cv_ro_percent) < 60)
            cvRoState = 0;
        else
            cvRoState = -1;
        return cvRoState;
    }

    /**
     * Same rule as the "ro" check, applied to "en" and cv_en_percent.
     */
    public int getCVEnRequestState() {
        int cvEnState;
        if (cv_request.equals("all") || (cv_request.equals("en") && Double.parseDouble(cv_en_percent) >= 60))
            cvEnState = 1;
        else if (cv_request.equals("en") && Double.parseDouble(cv_en_percent) < 60)
            cvEnState = 0;
        else
            cvEnState = -1;
        return cvEnState;
    }

    /**
     * A null mini_interview_by_job gives -1 whatever the user value; an empty user string counts
     * like null.
     */
    public int getMiniInterviewRequestState() {
        int miniInterView;
        if (mini_interview_by_job != null) {
            if (mini_interview_by_user != null && !mini_interview_by_user.isEmpty())
                miniInterView = 1;
            else
                miniInterView = 0;
        } else
            miniInterView = -1;
        return miniInterView;
    }

    /**
     * Same pattern as the mini interview, except a user value of "0" also gives 0.
     */
    public int getCoverLetterRequestState() {
        int coverLetter;
        if (cover_letter_by_job != null) {
            if (cover_letter_by_user != null && !cover_letter_by_user.isEmpty() && !cover_letter_by_user.equals("0"))
                coverLetter = 1;
            else
                coverLetter = 0;
        } else
            coverLetter = -1;
        return coverLetter;
    }

    public boolean isCVAppliedEqualToCVRequest() {
        // Either value being null gives false instead of throwing.
        return cv_lang_aplied != null && cv_request != null && cv_lang_aplied.equals(cv_request);
    }
}
