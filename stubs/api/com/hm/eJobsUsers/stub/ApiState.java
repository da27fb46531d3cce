package com.hm.eJobsUsers.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.hm.eJobsUsers.stub.ApiJson.*;

/**
 * Part of the stand-in for the app's API server (see ApiServer): everything the server knows.
 * Lookup lists, companies, jobs and one user come from seed.json; accounts, tokens, CVs,
 * saved items, applications, interviews, letters, settings and codes live in memory and change
 * with the requests. reset() goes back to the seed.
 *
 * The public methods are for tests. They return only JDK types (strings, numbers, lists), so a
 * test running in Robolectric's sandbox can call them even when Gson is loaded twice.
 */
public final class ApiState {

    static final String[] CV_LANGS = {"ro", "en"};

    JsonObject lists, stamps, motivations;
    String termsHtml;
    final Map<String, JsonObject> companies = new LinkedHashMap<>();
    final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** Facebook accounts of the Graph stand-in (GraphStandIn), by access token. */
    final Map<String, JsonObject> facebookAccounts = new HashMap<>();
    final Map<String, String> phoneCodes = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    String lastPhoneCode;
    /** The server's switch for the app's "new version" prompt, sent with the start's answers. */
    boolean newAppPopup;
    private int nextId;
    private final SecureRandom random = new SecureRandom();

    public ApiState() {
        reset();
    }

    // ------------------------------------------------------------------ test accessors

    /** Back to the seed: every account, token, code and change made since is dropped. */
    public synchronized void reset() {
        JsonObject seed = loadSeed();
        lists = seed.getAsJsonObject("lists");
        stamps = seed.getAsJsonObject("stamps");
        motivations = seed.getAsJsonObject("motivations");
        termsHtml = s(seed, "terms_html");
        companies.clear();
        jobs.clear();
        users.clear();
        tokens.clear();
        facebookAccounts.clear();
        for (JsonElement e : seed.getAsJsonArray("facebook_accounts")) {
            facebookAccounts.put(s(e.getAsJsonObject(), "token"), e.getAsJsonObject().deepCopy());
        }
        phoneCodes.clear();
        resetCodes.clear();
        calls.clear();
        lastBodies.clear();
        failing.clear();
        lastPhoneCode = null;
        newAppPopup = false;
        nextId = 100000;
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            companies.put(s(c, "id"), c);
        }
        for (JsonElement e : seed.getAsJsonArray("jobs")) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            int posted = i(j, "posted_days_ago", 0);
            j.addProperty("dataintroducerii", day(-posted));
            j.addProperty("dataactualizarii", day(-posted));
            j.addProperty("dataexpirarii", day(-posted + i(j, "valid_days", 30)));
            j.addProperty("views", 0);
            jobs.put(s(j, "id"), j);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            for (String lang : CV_LANGS) {
                JsonObject cv = sub(sub(u, "cv"), lang);
                cv.addProperty("last_update", day(-i(cv, "updated_days_ago", 0)));
            }
            for (JsonElement x : arr(u, "applications")) {
                JsonObject a = x.getAsJsonObject();
                a.addProperty("data", day(-i(a, "days_ago", 0)));
            }
            for (JsonElement x : arr(u, "saved_jobs")) {
                JsonObject a = x.getAsJsonObject();
                a.addProperty("data", day(-i(a, "days_ago", 0)));
            }
            for (JsonElement x : arr(u, "searches")) {
                JsonObject a = x.getAsJsonObject();
                a.addProperty("data", day(-i(a, "days_ago", 0)) + " 09:30:00");
            }
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement x : arr(u, "interviews")) {
                JsonObject a = x.getAsJsonObject();
                a.addProperty("date", day(i(a, "in_days", 0)) + "T" + s(a, "time", "10:00") + ":00+02:00");
                a.addProperty("updated", now - 3600L * i(a, "updated_hours_ago", 0));
            }
            users.put(s(u, "id"), u);
        }
    }

    /** The code sent by the last registerPhone (the "SMS"), or null. */
    public synchronized String lastPhoneCode() {
        return lastPhoneCode;
    }

    public synchronized String phoneCode(String phone) {
        return phoneCodes.get(phoneKey(phone));
    }

    /** The code in the last password-reset e-mail for this address, or null. */
    public synchronized String resetCode(String email) {
        return resetCodes.get(email == null ? null : email.toLowerCase());
    }

    /** Logs in as the app would and returns the new token, or null for wrong credentials. */
    public synchronized String login(String email, String password) {
        JsonObject u = userByEmail(email);
        if (u == null || password == null || !password.equals(s(u, "password"))) return null;
        return issueToken(u);
    }

    /** A new account with empty CVs and no phone, as right after sign-up (for tests). */
    public synchronized void addAccount(String email, String password) {
        register(email, password);
    }

    /** Creates an account as the sign-up does (e-mail not confirmed yet) and returns its token. */
    public synchronized String register(String email, String password) {
        JsonObject u = newUser(email);
        u.addProperty("password", password);
        return issueToken(u);
    }

    /** Turns the server's "new version" prompt switch on or off (off after reset). */
    public synchronized void setNewAppPopup(boolean on) {
        newAppPopup = on;
    }

    public synchronized boolean hasAccount(String email) {
        return userByEmail(email) != null;
    }

    /** E-mail of the account a token belongs to, or null when the token is unknown. */
    public synchronized String emailOfToken(String token) {
        JsonObject u = userByToken(token);
        return u == null ? null : s(u, "email");
    }

    /** The account's whole state (profile, CVs, saved items, applications, ...) as JSON text. */
    public synchronized String userJson(String email) {
        JsonObject u = userByEmail(email);
        return u == null ? null : u.toString();
    }

    public synchronized List<String> appliedJobIds(String email) {
        List<String> out = new ArrayList<>();
        JsonObject u = userByEmail(email);
        if (u != null) for (JsonElement a : arr(u, "applications")) out.add(s(a.getAsJsonObject(), "job"));
        return out;
    }

    public synchronized List<String> savedJobIds(String email) {
        List<String> out = new ArrayList<>();
        JsonObject u = userByEmail(email);
        if (u != null) for (JsonElement a : arr(u, "saved_jobs")) out.add(s(a.getAsJsonObject(), "id"));
        return out;
    }

    public synchronized List<String> savedCompanyIds(String email) {
        JsonObject u = userByEmail(email);
        return u == null ? new ArrayList<>() : strings(arr(u, "saved_companies"));
    }

    /** Completes a pending e-mail change (or confirms the current address), as the e-mail link would. */
    public synchronized void confirmEmail(String email) {
        JsonObject u = userByEmail(email);
        if (u == null) {
            for (JsonObject x : users.values()) if (email != null && email.equalsIgnoreCase(s(x, "new_email"))) u = x;
        }
        if (u == null) return;
        if (has(u, "new_email")) {
            u.addProperty("email", s(u, "new_email"));
            u.addProperty("new_email", "");
        }
        u.addProperty("email_confirmed", true);
    }

    /**
     * The employer schedules an interview for one of the account's applications, inDays from
     * today; returns its id.
     */
    public synchronized int scheduleInterview(String email, String jobId, int inDays) {
        JsonObject u = userByEmail(email), j = jobs.get(jobId);
        JsonObject c = company(j);
        int id = Integer.parseInt(newId());
        arr(u, "interviews").add(obj("id", id, "company_id", i(c, "id", 0), "company_name", s(c, "nume"),
                "candidate_id", i(u, "id", 0), "job_id", Integer.parseInt(jobId), "job_name", s(j, "titlu"),
                "date", day(inDays) + "T10:00:00+02:00", "status", "scheduled", "finished", false,
                "updated", System.currentTimeMillis() / 1000));
        return id;
    }

    /** An interview of the account as the server holds it (status, motivation, ...) as JSON text. */
    public synchronized String interviewJson(String email, int id) {
        JsonObject x = find(arr(userByEmail(email), "interviews"), "id", String.valueOf(id));
        return x == null ? null : x.toString();
    }

    /** Makes a function (f) answer with a server error (HTTP 500) until the next reset. */
    public synchronized void fail(String function) {
        failing.add(function);
    }

    /** Makes a failing function answer again. */
    public synchronized void pass(String function) {
        failing.remove(function);
    }

    synchronized boolean failing(String function) {
        return failing.contains(function);
    }

    /** Lets a job's time run out, as the days would: its last day was yesterday. */
    public synchronized void expireJob(String id) {
        jobs.get(id).addProperty("dataexpirarii", day(-1));
    }

    /** How many times a function (f) was called since the last reset. */
    public synchronized int calls(String function) {
        return calls.getOrDefault(function, 0);
    }

    /** The JSON document of the last call of a function, or null. */
    public synchronized String lastRequest(String function) {
        return lastBodies.get(function);
    }

    /** Calls per function since the last reset, in name order. */
    public synchronized Map<String, Integer> callCounts() {
        return new java.util.TreeMap<>(calls);
    }

    public synchronized int activeJobCount() {
        int n = 0;
        for (JsonObject j : jobs.values()) if (active(j)) n++;
        return n;
    }

    /** Adds n copies of a job under new ids, for result lists longer than a page. */
    public synchronized void copyJob(String id, int n) {
        for (int k = 0; k < n; k++) {
            JsonObject copy = jobs.get(id).deepCopy();
            copy.addProperty("id", newId());
            jobs.put(s(copy, "id"), copy);
        }
    }

    // ------------------------------------------------------------------ dispatch

    private final java.util.Set<String> failing = new java.util.HashSet<>();

    synchronized JsonElement call(String f, JsonObject in, String queryToken) throws Exception {
        calls.merge(f, 1, Integer::sum);
        lastBodies.put(f, in.toString());
        ApiHandlers.Fn fn = ApiHandlers.TABLE.get(f);
        if (fn == null) return err(404, "Funcție necunoscută: " + f);
        String token = has(in, "token") ? s(in, "token") : queryToken;
        return fn.call(new ApiHandlers.Call(this, f, in, userByToken(token)));
    }

    // ------------------------------------------------------------------ answers

    static JsonObject ok(Object rezultate) {
        return obj("status_code", 200, "status_message", "OK", "rezultate", rezultate);
    }

    static JsonObject okMsg(String message) {
        return obj("status_code", 200, "status_message", message);
    }

    static JsonObject err(int code, String message) {
        return obj("status_code", code, "status_message", message);
    }

    // ------------------------------------------------------------------ accounts

    JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : users.values()) if (email.trim().equalsIgnoreCase(s(u, "email"))) return u;
        return null;
    }

    String issueToken(JsonObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), s(user, "id"));
        return sb.toString();
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String phoneKey(String phone) {
        if (phone == null) return "";
        String d = phone.replaceAll("[^0-9]", "");
        return d.startsWith("40") && d.length() == 11 ? "0" + d.substring(2) : d;
    }

    /** A new account with empty CVs; the caller fills in what it knows. */
    JsonObject newUser(String email) {
        JsonObject u = obj("id", newId(), "email", email == null ? "" : email.trim(), "password", "",
                "prenume", "", "nume", "", "sex", 0, "telefon", "", "phone_confirmed", 0, "datanasterii", "",
                "oras", "", "adresa", "", "scivila", 0, "permisc", "", "datapermis", "", "imgurl", "",
                "confidentialitate", 1, "email_confirmed", false, "new_email", "", "tos", 0);
        u.add("notifications", obj("joburi_noi", true, "cautari_salvate", true, "expira_maine", true,
                "memento_actualizare", true, "cv_accesat", true, "cv_vizualizat", true));
        u.add("privacy", obj("visibility", 1, "onlineCV", 0, "subdomains", obj("ro", "", "en", "")));
        for (String lang : CV_LANGS) sub(sub(u, "cv"), lang).addProperty("last_update", day(0));
        users.put(s(u, "id"), u);
        return u;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("^[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$");
    }

    static boolean weakPassword(String p) {
        if (p == null || p.length() < 6 || p.chars().distinct().count() == 1) return true;
        String l = p.toLowerCase();
        return l.equals("123456") || l.equals("1234567") || l.equals("12345678") || l.equals("123456789")
                || l.equals("password") || l.equals("parola") || l.equals("parola123") || l.equals("qwerty")
                || l.equals("abc123") || l.equals("000000");
    }

    // ------------------------------------------------------------------ lookup lists

    String label(String list, String id, String lang) {
        JsonObject item = o(o(lists, list), id);
        return s(item, lang, s(item, "ro", ""));
    }

    boolean inList(String list, String id) {
        return id != null && o(lists, list).has(id);
    }

    /** E2 (getData) format of one list, or null for a list the server does not have. */
    JsonObject getDataFormat(String name) {
        JsonObject list = lists.has(name) ? lists.getAsJsonObject(name) : null;
        if (list == null) return null;
        JsonObject ro = new JsonObject(), en = new JsonObject();
        if (name.equals("orase")) {
            for (Map.Entry<String, JsonElement> e : list.entrySet()) {
                JsonObject it = e.getValue().getAsJsonObject();
                ro.add(e.getKey(), obj("name", s(it, "ro"), "isCity", i(it, "isCity", 1)));
                en.add(e.getKey(), obj("name", s(it, "en", s(it, "ro")), "isCity", i(it, "isCity", 1)));
            }
            return obj("orase_full", obj("ro", ro, "en", en));
        }
        if (name.equals("nivellimba")) {
            JsonArray r = new JsonArray(), n = new JsonArray();
            for (int k = 0; list.has(String.valueOf(k)); k++) {
                r.add(label(name, String.valueOf(k), "ro"));
                n.add(label(name, String.valueOf(k), "en"));
            }
            return obj("ro", r, "en", n);
        }
        for (String id : list.keySet()) {
            ro.addProperty(id, label(name, id, "ro"));
            en.addProperty(id, label(name, id, "en"));
        }
        if (name.equals("starecivila")) return obj("ro", obj("m", ro), "en", obj("m", en));
        return obj("ro", ro, "en", en);
    }

    /** NOMENCLATOARE format: rezultate.&lt;list&gt; = {ro:[{id,label,selected}], en:[...]}, cities only. */
    JsonObject nomenclatorFormat() {
        JsonObject rez = new JsonObject();
        for (String name : new String[]{"departamente", "niveleducatie", "nivelcariera", "industrii", "limba",
                "nivellimba", "nivelstudii", "moneda", "orase", "starecivila", "tipjob"}) {
            JsonArray ro = new JsonArray(), en = new JsonArray();
            for (Map.Entry<String, JsonElement> e : o(lists, name).entrySet()) {
                if (name.equals("orase") && i(e.getValue().getAsJsonObject(), "isCity", 1) != 1) continue;
                ro.add(obj("id", e.getKey(), "label", label(name, e.getKey(), "ro"), "selected", false));
                en.add(obj("id", e.getKey(), "label", label(name, e.getKey(), "en"), "selected", false));
            }
            rez.add(name, obj("ro", ro, "en", en));
        }
        return rez;
    }

    /** {id: label} of a list, for the easy-apply maps. */
    JsonObject labels(String list, String lang, boolean citiesOnly) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o(lists, list).entrySet()) {
            if (citiesOnly && i(e.getValue().getAsJsonObject(), "isCity", 1) != 1) continue;
            out.addProperty(e.getKey(), label(list, e.getKey(), lang));
        }
        return out;
    }

    // ------------------------------------------------------------------ jobs and companies

    boolean active(JsonObject job) {
        return !LocalDate.parse(s(job, "dataexpirarii")).isBefore(LocalDate.now());
    }

    JsonObject company(JsonObject job) {
        JsonObject c = companies.get(s(job, "cid"));
        return c == null ? new JsonObject() : c;
    }

    String logo(JsonObject company) {
        return s(company, "logo", "https://img.jobboard.example/img/webcore/no-logo.jpg");
    }

    JsonObject application(JsonObject user, String jobId) {
        return user == null ? null : find(arr(user, "applications"), "job", jobId);
    }

    boolean saved(JsonObject user, String jobId) {
        return user != null && find(arr(user, "saved_jobs"), "id", jobId) != null;
    }

    int applicants(JsonObject job) {
        int n = i(job, "applicants", 0);
        for (JsonObject u : users.values()) if (application(u, s(job, "id")) != null) n++;
        return n;
    }

    /** What the job still asks of the applicant after applying (data.AfterApplyData). */
    JsonObject afterApply(JsonObject user, JsonObject job, JsonObject app) {
        String req = s(job, "cv_request", "all");
        int pro = percent(user, "ro"), pen = percent(user, "en");
        JsonObject a = obj("job_id", s(job, "id"), "cv_lang_aplied", s(app, "lang", "ro"), "cv_request", req,
                "cv_ro_percent", String.valueOf(pro), "cv_en_percent", String.valueOf(pen));
        int before = 0, after = 0;
        if (!req.equals("all")) {
            before++;
            if ((req.equals("en") ? pen : pro) < 60) after++;
        }
        if (b(job, "cover_letter")) {
            before++;
            boolean done = has(app, "cover_letter");
            a.addProperty("cover_letter_by_job", "1");
            a.addProperty("cover_letter_by_user", done ? "1" : "0");
            if (done) a.addProperty("content_cover_letter", s(app, "cover_letter"));
            else after++;
        }
        JsonObject questions = o(job, "interview");
        if (questions.size() > 0) {
            before++;
            JsonObject answers = o(app, "answers");
            a.addProperty("mini_interview_by_job", "1");
            a.addProperty("mini_interview_by_user", answers.size() > 0 ? "1" : "");
            a.add("mini_interview_questions", questions.deepCopy());
            if (answers.size() > 0) a.add("mini_interview_answers", answers.deepCopy());
            else after++;
        }
        a.addProperty("check_steps_before_apply", String.valueOf(before));
        a.addProperty("check_steps_after_apply", String.valueOf(after));
        return a;
    }

    /** One job of a search result (ui.search.SearchResult). */
    JsonObject searchItem(JsonObject job, JsonObject user, Double lat, Double lng) {
        String id = s(job, "id");
        JsonObject c = company(job), cities = new JsonObject(), levels = new JsonObject();
        for (String x : ids(job, "orase")) cities.addProperty(x, label("orase", x, "ro"));
        for (String x : ids(job, "nivelcariera")) levels.addProperty(x, label("nivelcariera", x, "ro"));
        JsonObject app = application(user, id);
        JsonObject item = obj("id", Integer.parseInt(id), "title", s(job, "titlu"),
                "company", obj("id", s(c, "id"), "name", s(c, "nume"), "logo", logo(c)),
                "cities", cities, "career_levels", levels, "salary", s(job, "salary", ""),
                "positions", s(job, "nrposturi", "1"), "data_formatata", dayMonth(s(job, "dataintroducerii")),
                "external", s(job, "externalApplyUrl", ""), "aplicat", app == null ? 0 : 1,
                "aplicanti_count", applicants(job), "favorit", saved(user, id) ? 1 : 0,
                "is_new", i(job, "posted_days_ago", 0) <= 2,
                "latitude", s(job, "latitude"), "longitude", s(job, "longitude"));
        if (lat != null && lng != null) item.addProperty("distance_compensat", String.valueOf(distance(job, lat, lng)));
        if (app != null) item.add("after_apply_data", afterApply(user, job, app));
        return item;
    }

    /** Metres from a point to the job's location (haversine). */
    static long distance(JsonObject job, double lat, double lng) {
        double la = Double.parseDouble(s(job, "latitude", "0")), lo = Double.parseDouble(s(job, "longitude", "0"));
        double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(lo - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    // ------------------------------------------------------------------ CVs

    static String lang(String l) {
        return "en".equalsIgnoreCase(l) ? "en" : "ro";
    }

    JsonObject cv(JsonObject user, String lang) {
        return sub(sub(user, "cv"), lang(lang));
    }

    void touch(JsonObject user, String lang) {
        cv(user, lang).addProperty("last_update", day(0));
    }

    /** Completeness of one CV, 0-100: the same weights each time (experience 28). */
    int percent(JsonObject user, String lang) {
        if (user == null) return 0;
        JsonObject cv = cv(user, lang);
        int p = 0;
        if (has(user, "nume") && has(user, "prenume") && has(user, "telefon") && has(user, "datanasterii")) p += 15;
        if (has(cv, "obiectiv") || !ids(cv, "nivelcariera").isEmpty()) p += 12;
        if (arr(cv, "experienta").size() > 0 || b(cv, "no_experience")) p += 28;
        if (arr(cv, "educatie").size() > 0) p += 15;
        if (arr(cv, "limbicunoscute").size() > 0) p += 10;
        if (has(cv, "cunostintepc")) p += 10;
        if (has(user, "imgurl")) p += 5;
        if (has(user, "permisc")) p += 5;
        return p;
    }

    /** The CV as ui.profil.CvResult reads it. */
    JsonObject cvResult(JsonObject user, String lang) {
        JsonObject cv = cv(user, lang);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"obiectiv", "disponibil", "salariu", "beneficii", "alteexperiente", "premii",
                "salariu_moneda", "salariu_valoare", "cunostintepc"}) {
            r.addProperty(k, s(cv, k, k.equals("disponibil") ? "0000-00-00" : k.equals("salariu_valoare") ? "0" : ""));
        }
        for (String k : new String[]{"tipjob", "departament", "nivelcariera", "nivelstudii", "oraslucru", "industrie_id"}) {
            r.add(k, strArray(ids(cv, k)));
        }
        List<String> skills = new ArrayList<>();
        for (String x : s(cv, "cunostintepc", "").split(",")) if (!x.trim().isEmpty()) skills.add(x.trim());
        r.add("abilitati", strArray(skills));
        JsonArray limbi = new JsonArray();
        for (JsonElement x : arr(cv, "limbicunoscute")) {
            JsonObject l = x.getAsJsonObject();
            limbi.add(obj("id", i(l, "id", 0), "level", s(l, "level", "0"), "label", label("limba", s(l, "id"), lang(lang))));
        }
        r.add("limbicunoscute", limbi);
        r.add("experienta", arr(cv, "experienta").deepCopy());
        r.add("educatie", arr(cv, "educatie").deepCopy());
        r.add("altedetalii", sub(cv, "altedetalii").deepCopy());
        for (String k : new String[]{"datanasterii", "nume", "prenume", "datapermis", "permisc", "telefon", "imgurl",
                "email", "adresa", "oras"}) {
            r.addProperty(k, s(user, k, ""));
        }
        r.addProperty("username", s(user, "email", ""));
        for (String k : new String[]{"sex", "scivila", "confidentialitate", "phone_confirmed"}) r.addProperty(k, i(user, k, 0));
        r.addProperty("email_valid", b(user, "email_confirmed") ? 1 : 0);
        r.addProperty("lastJob", 0);
        r.addProperty("varsta", age(s(user, "datanasterii")));
        r.addProperty("percentcv", percent(user, lang));
        r.addProperty("last_update_cv_ro", s(cv(user, "ro"), "last_update", ""));
        r.addProperty("last_update_cv_en", s(cv(user, "en"), "last_update", ""));
        if (b(cv, "no_experience")) r.add("noExperience", obj("noExperience", 1));
        return r;
    }

    static int age(String birth) {
        try {
            return Period.between(LocalDate.parse(birth.substring(0, 10)), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Steps of the easy apply that are done: personal data, experience, studies. */
    int stepsDone(JsonObject user) {
        JsonObject cv = cv(user, "ro");
        int n = 0;
        if (has(user, "telefon") && has(user, "oras") && has(user, "datanasterii")) n++;
        if (arr(cv, "experienta").size() > 0 || b(cv, "no_experience")) n++;
        if (arr(cv, "educatie").size() > 0) n++;
        return n;
    }

    // ------------------------------------------------------------------ seed

    private static JsonObject loadSeed() {
        try (InputStream in = ApiState.class.getResourceAsStream("seed.json")) {
            if (in != null) return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return parse(new String(Files.readAllBytes(Paths.get("stubs/api/com/hm/eJobsUsers/stub/seed.json")),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }
}
