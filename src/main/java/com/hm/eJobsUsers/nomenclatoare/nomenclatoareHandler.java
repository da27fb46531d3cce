/*
 * Keeps the app's cached lookup lists, such as "orase", "limba" and "tipjob", in step with the
 * server in two phases. startrefresh asks the getLastUpdate endpoint for one change marker per
 * list. It compares each marker with the one the database wrapper stored, and checks what
 * GlobalSingleton or the database already holds, to collect the names that need fetching.
 * renewVolley then sends one getData request per name, parses each answer into a nomenclator with
 * ro and en items, and gathers them in a fresh nomenclatoareContainer. The listener, wrapper,
 * container and response counter are static and shared by both phases, so a refresh started while
 * another is still running replaces them.
 */
package com.hm.eJobsUsers.nomenclatoare;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hm.eJobsUsers.BaseActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.db.dbWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class nomenclatoareHandler {


    /**
     * Only delegates. The listener is called later from a Volley callback on the main thread, or
     * not at all when the context is null or its activity is finishing.
     */
    public static void startrefresh(didRefreshSuccesfully listener, dbWrapper wrapper, Context callingActivity){
        startRefreshVolley(listener, wrapper, callingActivity);
    }

    /**
     * Collects the lists parsed in the current fetch batch. It is replaced at the start of every
     * renewVolley and handed to the listener once the batch completes.
     */
    static nomenclatoareContainer container;
    /**
     * Counts getData answers in the current batch, successes and errors alike. It goes back to 0
     * once the listener has been called at the batch size, so the next batch counts from zero.
     */
    private static int countVolleyResponse = 0;
    /**
     * The Volley callbacks read this field rather than the method argument, so they always see the
     * listener of the latest refresh.
     */
    static didRefreshSuccesfully mlistener;
    /**
     * Database wrapper of the latest refresh. Both phases read stored markers and cached data
     * through it.
     */
    static dbWrapper mwrapper;
    /**
     * Sends the getLastUpdate request and decides in its callbacks which lists to fetch. Without a
     * context, or with a finishing activity, it returns before any request or shared state is
     * touched.
     */
    private static void startRefreshVolley(final didRefreshSuccesfully listener, dbWrapper wrapper, Context callingActivity){

        if(callingActivity == null){
            return;
        }else{
            try{
                // A context that is not a BaseActivity throws ClassCastException here. It is only
                // printed, and the refresh goes on as if the activity were alive.
                if(((BaseActivity) callingActivity).isFinishing()){
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Filled by whichever callback runs, then passed to renew. Both callbacks use the same
        // instance.
        final ArrayList<String> arraListToRefresh = new ArrayList<String>();

        mlistener = listener;
        mwrapper = wrapper;

        // The request payload is empty, so the json parameter sent is "{}".
        final JSONObject postdata = new JSONObject();

        String url = callingActivity.getString(R.string.api_normal) + "?c=nomenclatoare&f=getLastUpdate";
        try {
            // The payload travels in the query string because the request is a GET. If encoding
            // failed, the URL would go out without the json parameter.
            url += "&json=" + URLEncoder.encode(postdata.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Becomes true only after a 200 answer with rezultate arrived and some cached
                    // data was found. While it stays false, checkNomenclatoare decides from local
                    // data alone.
                    boolean isFullyDbCompatible = false;
                    try {
                        // A body that is not a JSON object, or one without status_code 200, leaves
                        // the list empty and falls through to the local check below.
                        JSONObject jsonresponse = new JSONObject(response);
                        if(jsonresponse.has("status_code") && jsonresponse.getInt("status_code") == 200){
                            Log.e("radu update flag", "nomenclatore");
                            if(jsonresponse.has("displayNewEjobsPopup")){
                                // The popup flag is stored whenever the answer carries it,
                                // whichever lists end up being refreshed.
                                GlobalSingleton.getInstance().updateFlag = jsonresponse.getBoolean("displayNewEjobsPopup");
                            }
                            if(jsonresponse.has("rezultate")){
                                JSONObject rezultate = jsonresponse.getJSONObject("rezultate");

                                // A newly installed app version forces every list to be queued
                                // again.
                                boolean updateForceDueToVersionUpdate = GlobalSingleton.getIsNewVersion(callingActivity);
                                // The in-memory copy is preferred. Only its en arrays are checked
                                // for content below, not ro.
                                NomenclatorResponse.Rezultate nomenclData = GlobalSingleton.getInstance().nomenclatoare;


                                // fall back to the data stored in the database
                                if(nomenclData == null){
                                    nomenclData = mwrapper.getNomenclatoare().getSingletonData();
                                }

                                if(nomenclData != null){
                                    // Any cached data at all counts as compatible. Each list is
                                    // still judged on its own below.
                                    isFullyDbCompatible = true;
                                }

                                // A list is queued when a version update forces it, when its
                                // cached en array is missing or empty, or when the server's marker
                                // exceeds the stored one. Example: server marker 120 against
                                // stored 100 queues the list, while 100 against 100 skips it. A
                                // list the server omits reads as 0, so only the other conditions
                                // can queue it. A non-numeric marker throws JSONException, which
                                // ends this chain and keeps only the names queued so far.
                                if(updateForceDueToVersionUpdate || nomenclData.nivellimba == null || nomenclData.nivellimba.en.length == 0 || getJsonKey("nivellimba", rezultate) > mwrapper.getLastUpdatefor("nivellimba")){
                                    arraListToRefresh.add("nivellimba");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.orase == null || nomenclData.orase.en.length == 0 || getJsonKey("orase", rezultate) > mwrapper.getLastUpdatefor("orase")){
                                    arraListToRefresh.add("orase");
                                }
                                // "judete" has no cached-content check, so only the version flag
                                // or a newer marker queues it. The same holds for
                                // "confidentialitate" below.
                                if(updateForceDueToVersionUpdate || getJsonKey("judete", rezultate) > mwrapper.getLastUpdatefor("judete")){
                                    arraListToRefresh.add("judete");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.tipjob == null || nomenclData.tipjob.en.length == 0 || getJsonKey("tipjob", rezultate) > mwrapper.getLastUpdatefor("tipjob")){
                                    arraListToRefresh.add("tipjob");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.departamente == null || nomenclData.departamente.en.length == 0 || getJsonKey("departamente", rezultate) > mwrapper.getLastUpdatefor("departamente")){
                                    arraListToRefresh.add("departamente");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.nivelcariera == null || nomenclData.nivelcariera.en.length == 0 || getJsonKey("nivelcariera", rezultate) > mwrapper.getLastUpdatefor("nivelcariera")){
                                    arraListToRefresh.add("nivelcariera");
                                }
                                if(updateForceDueToVersionUpdate || getJsonKey("confidentialitate", rezultate) > mwrapper.getLastUpdatefor("confidentialitate")){
                                    arraListToRefresh.add("confidentialitate");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.niveleducatie == null || nomenclData.niveleducatie.en.length == 0 || getJsonKey("niveleducatie", rezultate) > mwrapper.getLastUpdatefor("niveleducatie")){
                                    arraListToRefresh.add("niveleducatie");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.limba == null || nomenclData.limba.en.length == 0 || getJsonKey("limba", rezultate) > mwrapper.getLastUpdatefor("limba")){
                                    arraListToRefresh.add("limba");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.moneda == null || nomenclData.moneda.en.length == 0 || getJsonKey("moneda", rezultate) > mwrapper.getLastUpdatefor("moneda")){
                                    arraListToRefresh.add("moneda");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.industrii == null || nomenclData.industrii.en.length == 0 || getJsonKey("industrii", rezultate) > mwrapper.getLastUpdatefor("industrie")){
                                    arraListToRefresh.add("industrii");
                                }
                                if(updateForceDueToVersionUpdate || nomenclData.nivelstudii == null || nomenclData.nivelstudii.en.length == 0 || getJsonKey("nivelstudii", rezultate) > mwrapper.getLastUpdatefor("nivelstudii")){
                                    arraListToRefresh.add("nivelstudii");
                                }


                            }
                        }
                    } catch (JSONException e) {
                        // If parsing failed before isFullyDbCompatible was set, the list is still
                        // empty at this point, and checkNomenclatoare fills it below.
                        e.printStackTrace();
                    }



                    if(isFullyDbCompatible == false){
                        // Runs when the server's markers could not be used. The list is empty in
                        // that case, so no name is added twice.
                        checkNomenclatoare(arraListToRefresh, callingActivity);
                    }


                    // Any queued name starts the fetch phase, and renewVolley then notifies the
                    // listener. An empty list means the listener is told here.
                    if(arraListToRefresh.size() > 0){
                        nomenclatoareHandler.renew(arraListToRefresh, callingActivity);
                    }else{
                        //this means that there is nothing new to download for refresh nomenclatoare
                        if(mlistener != null){
                            // null tells the listener that nothing was downloaded. Listeners
                            // therefore have to accept a null container as well as a filled one.
                            mlistener.didRefreshNomenclatoare(null);
                        }

                    }
                },
                error -> {
                    // After a network or HTTP error, lists that are missing or empty locally are
                    // still fetched, or every list after a version update.
                    checkNomenclatoare(arraListToRefresh, callingActivity);

                    if(arraListToRefresh.size() > 0){
                        nomenclatoareHandler.renew(arraListToRefresh, callingActivity);
                    }else{
                        //this means that there is nothing new to download for refresh nomenclatoare
                        if(mlistener != null){
                            mlistener.didRefreshNomenclatoare(null);
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("json", postdata.toString());

                return params;
            }
        };
        // A new queue is created for each refresh, and Volley starts its dispatch threads as part
        // of creating it.
        RequestQueue queue = Volley.newRequestQueue(callingActivity);
        // Returns at once. The whole decision happens later in the callbacks above.
        queue.add(postRequest);

    }

    /**
     * Fallback decision when the server's markers are unavailable: a list is queued only because a
     * version update forces it or because its cached data is absent. Unlike the response handler,
     * it checks nomenclData for null, so with nothing cached at all every list is queued. Names
     * are appended, so it expects an empty list to avoid duplicates.
     */
    private static void checkNomenclatoare(ArrayList<String> arraListToRefresh, Context callingActivity) {
        boolean updateForceDueToVersionUpdate = GlobalSingleton.getIsNewVersion(callingActivity);
        NomenclatorResponse.Rezultate nomenclData = GlobalSingleton.getInstance().nomenclatoare;


        // fall back to the data stored in the database
        if(nomenclData == null){
            nomenclData = mwrapper.getNomenclatoare().getSingletonData();
        }

        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.nivellimba == null || nomenclData.nivellimba.en.length == 0){
            arraListToRefresh.add("nivellimba");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.orase == null || nomenclData.orase.en.length == 0){
            arraListToRefresh.add("orase");
        }
        // "judete" and "confidentialitate" have no content check here. They are queued only when
        // nothing is cached or the version changed.
        if(updateForceDueToVersionUpdate || nomenclData == null){
            arraListToRefresh.add("judete");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.tipjob == null || nomenclData.tipjob.en.length == 0){
            arraListToRefresh.add("tipjob");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.departamente == null || nomenclData.departamente.en.length == 0){
            arraListToRefresh.add("departamente");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.nivelcariera == null || nomenclData.nivelcariera.en.length == 0){
            arraListToRefresh.add("nivelcariera");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null){
            arraListToRefresh.add("confidentialitate");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.niveleducatie == null || nomenclData.niveleducatie.en.length == 0){
            arraListToRefresh.add("niveleducatie");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.limba == null || nomenclData.limba.en.length == 0){
            arraListToRefresh.add("limba");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.moneda == null || nomenclData.moneda.en.length == 0){
            arraListToRefresh.add("moneda");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.industrii == null || nomenclData.industrii.en.length == 0){
            arraListToRefresh.add("industrii");
        }
        if(updateForceDueToVersionUpdate || nomenclData == null || nomenclData.nivelstudii == null || nomenclData.nivelstudii.en.length == 0){
            arraListToRefresh.add("nivelstudii");
        }
    }

    /**
     * Starts the fetch phase for the given names by delegating to renewVolley.
     */
    private static void renew(final ArrayList<String> arraListToRefresh, Context callingActivity) {
        renewVolley( arraListToRefresh, callingActivity);

    }

    /**
     * Requests every named list concurrently on one queue and parses each answer into the shared
     * container. The listener gets that container only after as many answers as names have
     * arrived.
     */
    private static void renewVolley(final ArrayList<String> arraListToRefresh, final Context callingActivity) {
        // Created before the context check, so even an aborted batch leaves an empty container in
        // place of the previous one.
        container = new nomenclatoareContainer();

        if(callingActivity == null){
            return;
        }else{
            try{
                // Same guard as the first phase. A context that is not a BaseActivity only prints
                // the exception.
                if(((BaseActivity) callingActivity).isFinishing()){
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        // One queue serves the whole batch. Answers can arrive in any order, so lists are added to
        // the container in order of arrival, not in the order of the names.
        RequestQueue queue = Volley.newRequestQueue(callingActivity);
        for (String s: arraListToRefresh
        ) {
            final String finalS = s;
            try {

                // Asks for one list by name, with "all" as the language value.
                final JSONObject postdata = new JSONObject().put("nomenclator", s).put("limba", "all");
                String url = callingActivity.getString(R.string.api_normal) + "?c=nomenclatoare&f=getData";
                try {
                    url += "&json=" + URLEncoder.encode(postdata.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                        response -> {
                            // Counted before parsing, so a malformed answer still moves the batch
                            // towards completion.
                            countVolleyResponse++;
                            try {
                                JSONObject jsonresponse = new JSONObject(response);
                                if(jsonresponse.has("status_code") && jsonresponse.getInt("status_code") == 200){
                                    Log.e("radu update flag", "nomenclatore");
                                    if(jsonresponse.has("displayNewEjobsPopup")){
                                        GlobalSingleton.getInstance().updateFlag = jsonresponse.getBoolean("displayNewEjobsPopup");
                                    }
                                    if(jsonresponse.has("rezultate")){
                                        JSONObject rezultate = jsonresponse.getJSONObject("rezultate");

                                        // Named after the requested list, not after anything in
                                        // the response.
                                        nomenclator obj = new nomenclator(finalS);

                                        finalS.equals("nivelstudii");
                                        if(finalS.equals("orase")){
                                            // City data comes under orase_full, where each id maps
                                            // to an object holding name and isCity rather than to
                                            // a plain string.
                                            JSONObject langs = rezultate.getJSONObject("orase_full");

                                            if(langs.has("ro")){
                                                JSONObject ro = langs.getJSONObject("ro");
                                                Iterator<?> keys = ro.keys();

                                                ArrayList<String> currentObjKeys = new ArrayList<String>();

                                                while( keys.hasNext() ){
                                                    currentObjKeys.add((String)keys.next());
                                                }

                                                for (String st: currentObjKeys
                                                ) {
                                                    nomenclatorObj curInst = new nomenclatorObj();
                                                    curInst.id = st;
                                                    JSONObject currentNomen = ro.getJSONObject(st);
                                                    try{
                                                        // An id that is not an integer leaves intId at its
                                                        // default 0, and the string id is kept either way.
                                                        curInst.intId = Integer.parseInt(st);
                                                    }catch (NumberFormatException nfe){

                                                    }
                                                    curInst.content = currentNomen.getString("name");
                                                    // Both branches add the item and differ only in the
                                                    // isCity flag, so entries with isCity other than 1
                                                    // also stay in the list.
                                                    if(currentNomen.getInt("isCity") == 1){
                                                        curInst.isCity = true;
                                                        obj.itemsRo.add(curInst);
                                                    }else{
                                                        curInst.isCity = false;
                                                        obj.itemsRo.add(curInst);
                                                    }
                                                }
                                            }

                                            // Repeats the ro parsing into itemsEn. The two
                                            // languages are not matched by id here and are sorted
                                            // independently.
                                            if(langs.has("en")){
                                                JSONObject ro = langs.getJSONObject("en");
                                                Iterator<?> keys = ro.keys();

                                                ArrayList<String> currentObjKeys = new ArrayList<String>();

                                                while( keys.hasNext() ){
                                                    currentObjKeys.add((String)keys.next());
                                                }

                                                for (String st: currentObjKeys
                                                ) {
                                                    nomenclatorObj curInst = new nomenclatorObj();
                                                    curInst.id = st;
                                                    JSONObject currentNomen = ro.getJSONObject(st);
                                                    try{
                                                        curInst.intId = Integer.parseInt(st);
                                                    }catch (NumberFormatException nfe){

                                                    }
                                                    curInst.content = currentNomen.getString("name");
                                                    if(currentNomen.getInt("isCity") == 1){
                                                        curInst.isCity = true;
                                                        obj.itemsEn.add(curInst);
                                                    }else{
                                                        curInst.isCity = false;
                                                        obj.itemsEn.add(curInst);
                                                    }
                                                }
                                            }

                                            // Sorted by name with String.compareTo, which compares
                                            // UTF-16 code units, so uppercase letters sort before
                                            // lowercase ones.
                                            Collections.sort(obj.itemsRo, new Comparator<nomenclatorObj>() {
                                                @Override
                                                public int compare(final nomenclatorObj object1, final nomenclatorObj object2) {
                                                    return object1.content.compareTo(object2.content);
                                                }
                                            });
                                            Collections.sort(obj.itemsEn, new Comparator<nomenclatorObj>() {
                                                @Override
                                                public int compare(final nomenclatorObj object1, final nomenclatorObj object2) {
                                                    return object1.content.compareTo(object2.content);
                                                }
                                            });

                                            //now find romania (id 49), and place it at 0, on each language

                                            int roIndexOfRomania = 0;
                                            // If no item has intId 49, the index stays 0 and the
                                            // swap below changes nothing. If several items match,
                                            // the last one wins.
                                            for(int i = 0; i < obj.itemsRo.size(); i++){
                                                if(obj.itemsRo.get(i).intId == 49){
                                                    roIndexOfRomania = i;
                                                }
                                            }
                                            int enIndexOfRomania = 0;
                                            for(int i = 0; i < obj.itemsEn.size(); i++){
                                                if(obj.itemsEn.get(i).intId == 49){
                                                    enIndexOfRomania = i;
                                                }
                                            }

                                            // This is a swap, not a move: the item previously at 0
                                            // goes to the vacated index. Example: sorted [A, B, C,
                                            // R] with R at index 3 becomes [R, B, C, A].
                                            Collections.swap(obj.itemsRo, roIndexOfRomania, 0);
                                            // Done separately per language because, after
                                            // independent sorting, the item can sit at different
                                            // indices in ro and en.
                                            Collections.swap(obj.itemsEn, enIndexOfRomania, 0);


                                            container.getNomenclatoare().add(obj);
                                        }else if(finalS.equals("nivellimba")){

                                            // nivellimba arrives as plain arrays, so the array
                                            // position becomes both the string id and intId.
                                            // Position 2 in ro and position 2 in en therefore
                                            // share the id "2".
                                            if(rezultate.has("ro")){
                                                JSONArray keys = rezultate.getJSONArray("ro");
                                                for(int i = 0; i < keys.length(); i++){
                                                    nomenclatorObj obl = new nomenclatorObj();
                                                    obl.id = i + "";
                                                    try{
                                                        obl.intId = i;
                                                    }catch (NumberFormatException nfe){

                                                    }
                                                    obl.content = keys.getString(i);
                                                    obj.itemsRo.add(obl);
                                                }
                                            }
                                            if(rezultate.has("en")){
                                                JSONArray keys = rezultate.getJSONArray("en");
                                                for(int i = 0; i < keys.length(); i++){
                                                    nomenclatorObj obl = new nomenclatorObj();
                                                    obl.id = i + "";
                                                    try{
                                                        obl.intId = i;
                                                    }catch (NumberFormatException nfe){

                                                    }
                                                    obl.content = keys.getString(i);
                                                    obj.itemsEn.add(obl);
                                                }
                                            }

                                            container.getNomenclatoare().add(obj);
                                        }else if(finalS.equals("starecivila")){
                                            // starecivila values sit one level deeper, under an
                                            // "m" object in each language, and only that object is
                                            // read.
                                            if(rezultate.has("ro")){
                                                JSONObject keys = rezultate.getJSONObject("ro");
                                                JSONObject m = keys.getJSONObject("m");
                                                Iterator<?> objKeys =  m.keys();
                                                ArrayList<String> currentObjKeys = new ArrayList<String>();
                                                while( objKeys.hasNext() ){
                                                    currentObjKeys.add((String)objKeys.next());
                                                }
                                                for (String st: currentObjKeys
                                                     ) {
                                                    nomenclatorObj curInst = new nomenclatorObj();
                                                    curInst.id = st;

                                                    try{
                                                        curInst.intId = Integer.parseInt(st);
                                                    }catch (NumberFormatException nfe){
                                                        nfe.printStackTrace();
                                                    }
                                                    curInst.content = m.getString(st);
                                                    obj.itemsRo.add(curInst);
                                                }
                                            }
                                            if(rezultate.has("en")){
                                                JSONObject keys = rezultate.getJSONObject("en");
                                                JSONObject m = keys.getJSONObject("m");
                                                Iterator<?> objKeys =  m.keys();
                                                ArrayList<String> currentObjKeys = new ArrayList<String>();
                                                while( objKeys.hasNext() ){
                                                    currentObjKeys.add((String)objKeys.next());
                                                }
                                                for (String st: currentObjKeys
                                                ) {
                                                    nomenclatorObj curInst = new nomenclatorObj();
                                                    curInst.id = st;

                                                    try{
                                                        curInst.intId = Integer.parseInt(st);
                                                    }catch (NumberFormatException nfe){
                                                        nfe.printStackTrace();
                                                    }
                                                    curInst.content = m.getString(st);
                                                    obj.itemsEn.add(curInst);
                                                }
                                            }

                                            container.getNomenclatoare().add(obj);
                                        }else{
                                            // Default shape: each language is an object that maps
                                            // an id to display text.
                                            if(rezultate.has("ro")){
                                                JSONObject keys = rezultate.getJSONObject("ro");
                                                // These lists are not sorted, so their order is
                                                // whatever keys() yields.
                                                Iterator<?> objKeys =  keys.keys();
                                                ArrayList<String> currentObjKeys = new ArrayList<String>();
                                                while( objKeys.hasNext() ){
                                                    currentObjKeys.add((String)objKeys.next());
                                                }
                                                for (String st: currentObjKeys
                                                ) {
                                                    nomenclatorObj curInst = new nomenclatorObj();
                                                    curInst.id = st;

                                                    try{
                                                        curInst.intId = Integer.parseInt(st);
                                                    }catch (NumberFormatException nfe){
                                                        nfe.printStackTrace();
                                                    }
                                                    curInst.content = keys.getString(st);
                                                    obj.itemsRo.add(curInst);
                                                }


                                            }
                                            if(rezultate.has("en")){
                                                JSONObject keys = rezultate.getJSONObject("en");
                                                Iterator<?> objKeys =  keys.keys();
                                                ArrayList<String> currentObjKeys = new ArrayList<String>();
                                                while( objKeys.hasNext() ){
                                                    currentObjKeys.add((String)objKeys.next());
                                                }
                                                for (String st: currentObjKeys
                                                ) {
                                                    nomenclatorObj curInst = new nomenclatorObj();
                                                    curInst.id = st;

                                                    try{
                                                        curInst.intId = Integer.parseInt(st);
                                                    }catch (NumberFormatException nfe){
                                                        nfe.printStackTrace();
                                                    }
                                                    curInst.content = keys.getString(st);
                                                    obj.itemsEn.add(curInst);
                                                }
                                            }

                                            // Added once per answer. If ro or en was absent, that
                                            // item list is simply empty.
                                            container.getNomenclatoare().add(obj);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // A JSONException leaves this list out of the container, but the
                                // counter was already advanced, so the batch can still complete.
                                e.printStackTrace();
                            }

                            // every request of this batch has answered
                            if(mlistener != null && countVolleyResponse == arraListToRefresh.size()){
                                // The container then holds only the lists whose answers parsed.
                                // The batch size is the number of names passed in.
                                mlistener.didRefreshNomenclatoare(container);
                                countVolleyResponse = 0;
                            }

                        },
                        error -> {
                            // An error counts like an answer, so one failed list does not stall
                            // the batch. The container simply lacks that list.
                            countVolleyResponse++;
                            if(mlistener != null && countVolleyResponse == arraListToRefresh.size()){
                                mlistener.didRefreshNomenclatoare(container);
                                countVolleyResponse = 0;
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params = new HashMap<>();
                        params.put("json", postdata.toString());

                        return params;
                    }
                };


                queue.add(postRequest);

            }catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Returns one list's marker, or 0 when the key is absent. getLong also accepts numeric strings
     * and throws JSONException for any other value.
     */
    private static long getJsonKey(String key, JSONObject obj) throws JSONException {
        if(obj.has(key)){
            return obj.getLong(key);
        }else{
            return 0;
        }
    }


    public static void getNomenclatoare(){
    }

    /**
     * Completion callback: it receives null when nothing was fetched, otherwise the batch's
     * container.
     */
    public interface didRefreshSuccesfully{
        public void didRefreshNomenclatoare(nomenclatoareContainer container);
    }
}
