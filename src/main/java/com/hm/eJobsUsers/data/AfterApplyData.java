/*
 * Holds the extra items a job application can request (CV language, mini interview, cover letter)
 * together with what the user supplied, and derives a state for each item. The three state methods
 * return 1 for done, 0 for pending and -1 for not requested. The counting methods combine those
 * states and treat the two CV languages as a single request. Question and answer maps are
 * flattened into lists in key insertion order.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AfterApplyData implements Serializable
{
    public int requestCode;
    public String cv_request;
    public String cover_letter_by_job;
    public String content_cover_letter;
    public String cover_letter_by_user;
    public String mini_interview_by_job;
    public String mini_interview_by_user;


    public LinkedHashMap<String, String> mini_interview_questions;

    public ArrayList<String> miniInterviewQuestionsList = new ArrayList<>();

    public LinkedHashMap<String, String> mini_interview_answers;

    public ArrayList<String> miniInterviewAnswersList = new ArrayList<>();

    public String cv_ro_percent;
    public String cv_en_percent;
    public String cv_lang_aplied;
    public String check_steps_before_apply;
    public String check_steps_after_apply;
    public String job_id;

    /**
     * Rebuilds the questions list from scratch on each call, taking values in the map's insertion
     * order. A null or empty map leaves the list empty.
     */
    public void convertMiniInterviewQuestionsFromMapToList()
    {

        miniInterviewQuestionsList = new ArrayList<>();
        if(mini_interview_questions!= null  && mini_interview_questions.size()>0)
        {
            Object[] keys= mini_interview_questions.keySet().toArray();

            if(keys!=null)
                for(int i =0; i < mini_interview_questions.size();i++)
                {
                    miniInterviewQuestionsList.add(mini_interview_questions.get(keys[i]));
                }
        }

    }

    /**
     * Unlike the questions version, this keeps the existing list, so calling it twice appends the
     * answers a second time.
     */
    public void convertMiniInterviewAnswerFromMapToList()
    {

        if(miniInterviewAnswersList== null)
        {
            miniInterviewAnswersList= new ArrayList<>();
        }
        if(mini_interview_answers!= null  && mini_interview_answers.size()>0)
        {
            Object[] keys= mini_interview_answers.keySet().toArray();

            if(keys!=null)
                for(int i =0; i < mini_interview_answers.size();i++)
                {
                    miniInterviewAnswersList.add(mini_interview_answers.get(keys[i]));
                }
        }

    }

    /**
     * Counts pending requests. The CV counts once if either language is at 0, and the mini
     * interview and cover letter count one each, so the result ranges from 0 to 3.
     */
    public int getRequestUnfinishedNumber()
    {
        int req=0;
        if(getCVRoRequestState()==0 || getCVEnRequestState()==0)
        {
            req++;

        }
        if(getMiniInterviewRequestState()==0)
        {
            req++;

        }

        if(getCoverLetterRequestState()==0)
        {
            req++;

        }
        return req;
    }

    /**
     * Counts requests that exist at all (state 0 or 1), with both CV languages folded into one.
     * For example, cv_request "ro" plus a cover letter and no mini interview gives 2.
     */
    public int getRequestNumber()
    {
        int req=0;
        if(getCVRoRequestState()==0 || getCVRoRequestState()==1 || getCVEnRequestState()==0 || getCVEnRequestState()==1)
        {
            req++;

        }
        if(getMiniInterviewRequestState()==0 || getMiniInterviewRequestState()==1)
        {
            req++;

        }

        if(getCoverLetterRequestState()==0 || getCoverLetterRequestState()==1)
        {
            req++;

        }
        return req;
    }
    /**
     * Counts completed requests. The CV counts when one language is done and the other is done or
     * absent. With "all", both languages return 1, so the CV still counts only once.
     */
    public int getRequestFinishedNumber()
    {
        int req=0;
        if((getCVRoRequestState()==1 && getCVEnRequestState()==1) || (getCVRoRequestState()==1 && getCVEnRequestState()==-1) || ( getCVRoRequestState()==-1 && getCVEnRequestState()==1))
        {
            req++;
        }
        if(getMiniInterviewRequestState()==1)
        {
            req++;

        }
        if(getCoverLetterRequestState()==1)
        {
            req++;

        }
        return req;
    }

    /**
     * Returns 1 when cv_request is "all", or is "ro" with cv_ro_percent at least 50. Returns 0 for
     * "ro" under 50 and -1 otherwise. A null cv_request throws, and for "ro" the percent must
     * parse as a double. For example, "ro" with "49.5" gives 0.
     */
    public int getCVRoRequestState()
    {
        if(cv_request.equals("all") || (cv_request.equals("ro") && Double.parseDouble(cv_ro_percent)>=50) )
        {
            return 1;
        }
        else if (cv_request.equals("ro") && Double.parseDouble(cv_ro_percent)<50)
        {
            return 0;//not finished
        }
        return -1; //not existing

    }

    /**
     * Applies the same rule to English using cv_en_percent. For example, "en" with "50" gives 1,
     * while "ro" gives -1 here.
     */
    public int getCVEnRequestState()
    {
        if(cv_request.equals("all") || (cv_request.equals("en") && Double.parseDouble(cv_en_percent)>=50))
        {
            return 1;
        }
        else if (cv_request.equals("en") && Double.parseDouble(cv_en_percent)<50)
        {
            return 0;//not finished
        }

        return -1; //not existing
    }

    /**
     * Returns -1 when the job asks for no mini interview (the job field is null), 1 once the user
     * value is non-empty, and 0 otherwise.
     */
    public int getMiniInterviewRequestState()
    {
        if(mini_interview_by_job!=null)
        {
            if(mini_interview_by_user!=null && !mini_interview_by_user.isEmpty())
            {
                return 1;
            }
            else
            {
                return 0;//not finished
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * Works like the mini interview state, except that a user value of "0" also counts as not
     * finished.
     */
    public int getCoverLetterRequestState()
    {
        if(cover_letter_by_job!=null)
        {
            if(cover_letter_by_user!=null && !cover_letter_by_user.isEmpty() && !cover_letter_by_user.equals("0"))
            {
                return 1;
            }
            else
            {
                return 0;//not finished
            }
        }
        else
        {
            return -1;
        }
    }


    /**
     * Returns true only when both strings are non-null and equal. For example, applied "en"
     * against requested "all" gives false.
     */
    public boolean isCVAppliedEqualToCVRequest()
    {
        if(cv_lang_aplied!=null && cv_request!=null)
        {
            if(cv_lang_aplied.equals(cv_request))
                return true;
        }
        return false;
    }
}
