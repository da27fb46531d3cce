package com.hm.eJobsUsers.ui.profil;

import android.view.View;

/**
 * Plain data holder filled from the interview JSON; field names match the JSON keys listed below.
 */
public class InterviuContainer{
//    "id": "int",
//            "company_id": "int",
//            "company_name": "string",
//            "candidate_id": "int",
//            "job_id": "int",
//            "job_name": "string",
//            "date": "DATE",
//            "status": "string(
//                scheduled,
//                confirmed,
//                candidate_present,
//                candidate_not_present,
//                canceled_by_aplicant,
//                canceled_by_employer,
//                canceled_by_both),
//             "observations":"string",
//             "finished": "bool",
//             "motivation": "string",
//             "feedback": "string",

    public Boolean finished;

    public String company_name;
    public String job_name;
    public String date;
    public String motivation;
    public String feedback;
    public String observations;

    //int
    public Integer id;
    public Integer company_id;
    public Integer candidate_id;
    public Integer job_id;
    public String status;
    /**
     * Local display flag, not from the server; the adapter currently ignores its value.
     */
    public boolean willShowDate=false;
    /**
     * Transient keeps the view reference out of serialisation.
     */
    public transient View view;
}
