package com.hm.eJobsUsers.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hm.eJobsUsers.stub.ApiJson.*;
import static com.hm.eJobsUsers.stub.ApiState.err;
import static com.hm.eJobsUsers.stub.ApiState.ok;
import static com.hm.eJobsUsers.stub.ApiState.okMsg;

/**
 * Part of the stand-in for the app's API server (see ApiServer): one small handler per API
 * function, keyed by the function name (f). Handlers registered with user(...) need a known
 * token and answer status_code 301 otherwise (GsonRequest treats 301 as "token invalid").
 * Every answer is computed from the request and ApiState.
 */
final class ApiHandlers {

    interface Fn {
        JsonElement call(Call c) throws Exception;
    }

    static final class Call {
        final ApiState st;
        final String f;
        final JsonObject in;
        final JsonObject user;

        Call(ApiState st, String f, JsonObject in, JsonObject user) {
            this.st = st;
            this.f = f;
            this.in = in;
            this.user = user;
        }
    }

    static final Map<String, Fn> TABLE = new HashMap<>();

    private static final String[] NOTIFICATIONS = {"joburi_noi", "cautari_salvate", "expira_maine",
            "memento_actualizare", "cv_accesat", "cv_vizualizat"};
    private static final String[] OBJECTIVE_TEXT = {"obiectiv", "disponibil", "beneficii", "salariu_valoare",
            "salariu_moneda", "salariu", "alteexperiente", "premii"};
    private static final String[] OBJECTIVE_IDS = {"tipjob", "departament", "nivelcariera", "nivelstudii",
            "oraslucru", "industrie_id"};
    private static final String[] EXPERIENCE = {"industrie_id", "firma", "oraslucru", "salariu", "titlul", "salary",
            "salary_confidential", "salary_curency", "datainceput", "datasfarsit", "responsabilitati", "realizari",
            "departament", "domeniu_firma", "recomandari", "beneficii"};
    private static final String[] EDUCATION = {"institutie", "oras", "profil", "data_admiterii", "data_absolvirii",
            "niveleducatie", "observatii"};
    private static final String[] PERSONAL_TEXT = {"datanasterii", "oras", "adresa", "prenume", "nume", "permisc",
            "datapermis", "smilitar"};
    private static final String[] INTERVIEW_ANSWERS = {"confirmed", "candidate_not_present", "canceled_by_aplicant"};

    private ApiHandlers() {
    }

    private static void on(Fn fn, String... names) {
        for (String n : names) TABLE.put(n, fn);
    }

    private static void user(Fn fn, String... names) {
        on(c -> c.user == null ? err(301, "Token invalid") : fn.call(c), names);
    }

    private static String first(JsonObject in, String... keys) {
        for (String k : keys) if (has(in, k)) return s(in, k);
        return "";
    }

    private static Double dbl(JsonObject in, String key) {
        try {
            return has(in, key) ? Double.valueOf(s(in, key)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean any(List<String> wanted, List<String> values) {
        if (wanted.isEmpty()) return true;
        for (String v : values) if (wanted.contains(v)) return true;
        return false;
    }

    private static JsonObject popup(ApiState st, JsonObject answer) {
        answer.addProperty("displayNewEjobsPopup", st.newAppPopup);
        return answer;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Account answer (ui.account.AccountResponse) with a new token. */
    private static JsonObject account(ApiState st, JsonObject u, String message) {
        return obj("status_code", 200, "status_message", message, "tokenid", st.issueToken(u), "sex", i(u, "sex", 0),
                "rezultate", obj("id", s(u, "id"), "email", s(u, "email"), "nume", s(u, "nume"),
                        "prenume", s(u, "prenume"), "phone_confirmed", i(u, "phone_confirmed", 0)));
    }

    private static void setPhoto(ApiState st, JsonObject u) {
        u.addProperty("imgurl", "https://img.jobboard.example/cv/" + s(u, "id") + "-" + st.newId() + ".jpg");
    }

    private static boolean validImage(String base64) {
        try {
            return base64 != null && Base64.getMimeDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Days of work in a CV's experience entries. */
    private static long experienceDays(JsonObject cv) {
        long days = 0;
        for (JsonElement x : arr(cv, "experienta")) {
            JsonObject e = x.getAsJsonObject();
            try {
                LocalDate from = LocalDate.parse(s(e, "datainceput").substring(0, 10));
                String end = s(e, "datasfarsit", "");
                LocalDate to = end.length() >= 10 && !end.startsWith("0000") ? LocalDate.parse(end.substring(0, 10)) : LocalDate.now();
                days += Math.max(0, ChronoUnit.DAYS.between(from, to));
            } catch (RuntimeException ignored) {
            }
        }
        return days;
    }

    /** Why the user does not meet the job's criteria, per language (no message when they do). */
    private static JsonObject rejection(ApiState st, JsonObject job, JsonObject u) {
        List<String> ro = new ArrayList<>(), en = new ArrayList<>();
        if (u != null) {
            JsonObject cv = st.cv(u, "ro");
            for (String l : ids(job, "limbi")) {
                if (find(arr(cv, "limbicunoscute"), "id", l) == null) {
                    ro.add("cunoștințe de " + st.label("limba", l, "ro"));
                    en.add("knowledge of " + st.label("limba", l, "en"));
                }
            }
            int need = i(job, "experience_days", 0);
            if (need > 0 && experienceDays(cv) < need) {
                ro.add("minim " + Math.max(1, need / 365) + " an(i) de experiență");
                en.add("at least " + Math.max(1, need / 365) + " year(s) of experience");
            }
        }
        // No message at all when the user meets them: the app treats any message as a rejection.
        return obj("ro", ro.isEmpty() ? new JsonObject() : obj("message", "Angajatorul cere " + String.join(", ", ro) + "."),
                "en", en.isEmpty() ? new JsonObject() : obj("message", "The employer asks for " + String.join(", ", en) + "."));
    }

    /** ui.jobs.DetaliiJobResult. */
    private static JsonObject jobDetails(ApiState st, JsonObject j, JsonObject u) {
        JsonObject comp = st.company(j);
        String id = s(j, "id");
        JsonObject r = obj("id", id, "titlu", s(j, "titlu"), "firma", s(comp, "nume"), "cid", s(j, "cid"),
                "imgurl", st.logo(comp), "anonymous", false, "data_formatata", dayMonth(s(j, "dataintroducerii")),
                "dataintroducerii", s(j, "dataintroducerii"), "dataactualizarii", s(j, "dataactualizarii"),
                "dataexpirarii", s(j, "dataexpirarii"), "responsabilitati", s(j, "responsabilitati", ""),
                "calitati", s(j, "calitati", ""), "descriere", s(comp, "descriere", ""), "nrposturi", s(j, "nrposturi", "1"),
                "orase", intArray(ids(j, "orase")), "tipjob", intArray(ids(j, "tipjob")),
                "industrie", intArray(ids(j, "industrie")), "departamente", intArray(ids(j, "departamente")),
                "nivelcariera", intArray(ids(j, "nivelcariera")), "nivelstudii", intArray(ids(j, "nivelstudii")),
                "limbi", intArray(ids(j, "limbi")), "aplicat", st.application(u, id) == null ? 0 : 1,
                "favorit", st.saved(u, id) ? 1 : 0, "applicants", String.valueOf(st.applicants(j)),
                "externalApplyUrl", s(j, "externalApplyUrl"), "custom", false, "videoAd", "0",
                "source", st.active(j) ? null : "inactive",
                "restrictions", obj("department", 0, "experience", i(j, "experience_days", 0), "experienceType", "full",
                        "language", ids(j, "limbi").isEmpty() ? 0 : 1),
                "rejection", rejection(st, j, u));
        List<String> cities = ids(j, "orase");
        if (!cities.isEmpty() && has(j, "latitude")) {
            String lat = s(j, "latitude"), lng = s(j, "longitude");
            r.add("locations", obj(cities.get(0), obj("latitude", lat, "longitude", lng,
                    "google_map", "https://maps.google.com/?q=" + lat + "," + lng, "adresa", s(j, "adresa", ""))));
        }
        if (o(j, "interview").size() > 0) r.add("interview", o(j, "interview").deepCopy());
        return r;
    }

    /** ui.companie.DetaliiCompanieResult with its jobs (Anunt). */
    private static JsonObject companyDetails(ApiState st, JsonObject c, JsonObject u, boolean extUrl) {
        String cid = s(c, "id");
        JsonArray ads = new JsonArray();
        List<String> cities = new ArrayList<>(), deps = new ArrayList<>();
        for (JsonObject j : st.jobs.values()) {
            if (!cid.equals(s(j, "cid")) || !st.active(j)) continue;
            String id = s(j, "id");
            JsonObject app = st.application(u, id);
            JsonObject a = obj("id", id, "titlupost", s(j, "titlu"), "companie", s(c, "nume"),
                    "data", s(j, "dataintroducerii"), "orase", strArray(ids(j, "orase")), "imgurl", st.logo(c),
                    "nrposturi", i(j, "nrposturi", 1), "aplicat", app == null ? 0 : 1, "favorite", st.saved(u, id) ? 1 : 0,
                    "salary", s(j, "salary", ""), "urlExtern", extUrl ? s(j, "externalApplyUrl") : null);
            if (app != null) a.add("after_apply_data", st.afterApply(u, j, app));
            ads.add(a);
            for (String x : ids(j, "orase")) if (!cities.contains(x)) cities.add(x);
            for (String x : ids(j, "departamente")) if (!deps.contains(x)) deps.add(x);
        }
        int fans = i(c, "followers", 0);
        for (JsonObject x : st.users.values()) if (contains(arr(x, "saved_companies"), cid)) fans++;
        return obj("id", cid, "nume", s(c, "nume"), "logo", st.logo(c), "imgUrl", s(c, "cover"),
                "latitude", s(c, "latitude"), "longitude", s(c, "longitude"), "descriere", s(c, "descriere", ""),
                "tip_companie", s(c, "tip_companie", ""), "fani", String.valueOf(fans), "website", s(c, "website", ""),
                "adresa", s(c, "adresa", ""), "oras", st.label("orase", s(c, "oras"), "ro"),
                "favorit", u != null && contains(arr(u, "saved_companies"), cid) ? 1 : 0,
                "nr_angajati", i(c, "nr_angajati", 0), "domenii_activitate", strArray(ids(c, "domenii")),
                "orase_activitate", strArray(cities), "departamente_angajare", strArray(deps),
                "anunturi", ads, "nr_anunturi", ads.size());
    }

    /** ui.profil.edit.AplicariResult. */
    private static JsonObject applicationItem(ApiState st, JsonObject u, JsonObject app) {
        JsonObject j = st.jobs.get(s(app, "job"));
        JsonObject c = st.company(j);
        return obj("id", i(j, "id", 0), "titlu", s(j, "titlu"), "companie", s(c, "nume"), "imgurl", st.logo(c),
                "salariu", s(j, "salary", ""), "salary", s(j, "salary", ""), "favorit", st.saved(u, s(j, "id")) ? 1 : 0,
                "nrposturi", i(j, "nrposturi", 1), "posturi", i(j, "nrposturi", 1), "orase_lucru", strArray(ids(j, "orase")),
                "data", s(app, "data"), "status_aplicatie", s(app, "status", "n"), "cid", i(j, "cid", 0),
                "external_aplication", "", "after_apply_data", st.afterApply(u, j, app));
    }

    /** data.ProfessionalExperience from a CV experience entry. */
    private static JsonObject professionalExperience(JsonObject e) {
        String end = s(e, "datasfarsit", "");
        boolean present = end.isEmpty() || end.startsWith("0000");
        return obj("id", s(e, "id"), "experinceId", s(e, "id"), "start_date", s(e, "datainceput", ""),
                "end_date", present ? "" : end, "present_date", present ? 1 : 0, "still_working_there", present ? 1 : 0,
                "job_title", s(e, "titlul", ""), "company_name", s(e, "firma", ""), "work_city_id", i(e, "oraslucru", 0),
                "department_id", i(e, "departament", 0), "industry_id", i(e, "industrie_id", 0));
    }

    /** data.LatestStudies from a CV education entry. */
    private static JsonObject latestStudies(JsonObject e) {
        String end = s(e, "data_absolvirii", "");
        boolean present = end.isEmpty() || end.startsWith("0000");
        return obj("id", s(e, "id"), "idLastEducation", s(e, "id"), "data_admiterii", s(e, "data_admiterii", ""),
                "data_absolvirii", present ? "" : end, "data_absolvirii_prezent", present ? 1 : 0,
                "still_learning_there", present ? 1 : 0, "niveleducatie", i(e, "niveleducatie", 0),
                "profil", s(e, "profil", ""), "institutie", s(e, "institutie", ""), "oras", s(e, "oras", ""));
    }

    private static JsonObject last(JsonArray a) {
        return a.size() == 0 ? null : a.get(a.size() - 1).getAsJsonObject();
    }

    private static void copyText(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.addProperty(k, s(from, k));
    }

    private static JsonObject interviewItem(JsonObject x) {
        JsonObject r = x.deepCopy();
        for (String k : new String[]{"in_days", "time", "updated", "updated_hours_ago"}) r.remove(k);
        // A text the employer or the candidate never wrote is left out (the app reads null as none).
        for (String k : new String[]{"observations", "motivation", "feedback"}) if (!has(r, k)) r.remove(k);
        return r;
    }

    static {
        // ---------------------------------------------------------------- lookup lists, start
        on(c -> popup(c.st, ok(c.st.stamps.deepCopy())), "getLastUpdate");
        on(c -> {
            JsonObject r = c.st.getDataFormat(s(c.in, "nomenclator", ""));
            return r == null ? err(404, "Nomenclator necunoscut: " + s(c.in, "nomenclator")) : popup(c.st, ok(r));
        }, "getData");
        on(c -> ok(c.st.nomenclatorFormat()), "NOMENCLATOARE");
        on(c -> popup(c.st, ok(obj("jobsHomepage", c.st.activeJobCount() / 1000.0))), "getTotalJobs");

        // ---------------------------------------------------------------- account
        on(c -> {
            String id = s(c.in, "id", "").trim();
            boolean exists = false;
            for (JsonObject u : c.st.users.values()) {
                exists |= !id.isEmpty() && (id.equalsIgnoreCase(s(u, "email")) || id.equals(s(u, "fbid")));
            }
            return ok(obj("user_exists", exists ? 1 : 0));
        }, "checkUserAccount");
        on(c -> {
            String email = s(c.in, "email", "").trim(), pass = s(c.in, "password", "");
            if (!ApiState.validEmail(email)) return err(400, "Adresa de email nu este validă!");
            if (c.st.userByEmail(email) != null) return err(302, "Există deja un cont cu această adresă de email.");
            if (!pass.equals(s(c.in, "retypepass", pass))) return err(304, "Parolele nu coincid!");
            if (ApiState.weakPassword(pass)) return err(303, "Ai ales o parolă ușor de ghicit.");
            JsonObject u = c.st.newUser(email);
            u.addProperty("password", pass);
            copyText(c.in, u, "nume", "prenume", "datanasterii", "oras");
            u.addProperty("sex", i(c.in, "sex", 0));
            return obj("status_code", 200, "status_message", "Contul a fost creat.", "tokenid", c.st.issueToken(u));
        }, "register");
        on(c -> {
            String email = first(c.in, "email", "username", "user"), pass = first(c.in, "password", "parola", "pass");
            JsonObject u = c.st.userByEmail(email);
            if (u == null || !has(u, "password") || !pass.equals(s(u, "password"))) {
                return err(400, "Adresa de email sau parola nu este corectă.");
            }
            return account(c.st, u, "Bine ai revenit!");
        }, "login");
        on(c -> {
            String fbid = s(c.in, "fbid", ""), email = s(c.in, "email", "");
            if (fbid.isEmpty()) return err(400, "Lipsește contul de Facebook.");
            JsonObject u = null;
            for (JsonObject x : c.st.users.values()) if (fbid.equals(s(x, "fbid"))) u = x;
            if (u == null) u = c.st.userByEmail(email);
            if (u == null) {
                u = c.st.newUser(email);
                copyText(c.in, u, "nume", "prenume", "datanasterii", "oras");
                u.addProperty("sex", i(c.in, "sex", 0));
                u.addProperty("email_confirmed", true);
            }
            u.addProperty("fbid", fbid);
            return account(c.st, u, "Autentificat cu Facebook.");
        }, "FB_LOGIN");
        on(c -> {
            String email = s(c.in, "email", "").trim(), pass = s(c.in, "password", "");
            if (!ApiState.validEmail(email)) return err(400, "Adresa de email nu este validă!");
            if (c.st.userByEmail(email) != null) return err(302, "Există deja un cont cu această adresă de email.");
            if (ApiState.weakPassword(pass)) return err(303, "Ai ales o parolă ușor de ghicit. Alege alta (minim 6 caractere).");
            JsonObject u = c.st.newUser(email);
            u.addProperty("password", pass);
            return account(c.st, u, "Contul a fost creat.");
        }, "CONT_NOU");
        user(c -> {
            c.user.addProperty("tos", i(c.in, "status", 0));
            return okMsg("Termenii au fost acceptați.");
        }, "updateTOSStatus");
        on(c -> {
            String email = s(c.in, "email", "").trim();
            if (c.st.userByEmail(email) == null) return err(404, "Nu există niciun cont cu această adresă de email.");
            c.st.resetCodes.put(email.toLowerCase(), c.st.randomDigits(6));
            return okMsg("Ți-am trimis un email cu instrucțiunile de resetare a parolei.");
        }, "recupereazaParola");
        on(c -> {
            String phone = s(c.in, "phone", "").trim(), key = ApiState.phoneKey(phone);
            boolean valid = key.matches("0[237]\\d{8}") || (phone.startsWith("+") && key.length() >= 9 && key.length() <= 15);
            if (!valid) return err(400, "Te rugăm să introduci un număr valid de telefon!");
            String code = c.st.randomDigits(4);
            c.st.phoneCodes.put(key, code);
            c.st.lastPhoneCode = code;
            return okMsg("Ți-am trimis prin SMS codul de confirmare.");
        }, "registerPhone");
        on(c -> {
            String key = ApiState.phoneKey(s(c.in, "phone", ""));
            String code = c.st.phoneCodes.get(key);
            if (code == null || !code.equals(s(c.in, "phone_code", "").trim())) return err(400, "Codul introdus este incorect!");
            c.st.phoneCodes.remove(key);
            if (c.user != null) {
                c.user.addProperty("telefon", s(c.in, "phone"));
                c.user.addProperty("confirmed_phone", key);
                c.user.addProperty("phone_confirmed", 1);
            }
            return okMsg("Numărul de telefon a fost confirmat.");
        }, "confirmPhone");
        user(c -> {
            String id = s(c.user, "id");
            c.st.users.remove(id);
            c.st.tokens.values().removeIf(id::equals);
            c.user.addProperty("deleted_reason", i(c.in, "del_reason", 0) + ": " + s(c.in, "del_reason_desc", ""));
            return okMsg("Contul a fost șters.");
        }, "DELETE_ACCOUNT");

        // ---------------------------------------------------------------- settings
        user(c -> ok(o(c.user, "notifications").deepCopy()), "getNotifications");
        user(c -> {
            JsonObject n = sub(c.user, "notifications");
            for (String k : NOTIFICATIONS) if (c.in.has(k)) n.addProperty(k, b(c.in, k));
            if (has(c.in, "deviceToken")) c.user.addProperty("deviceToken", s(c.in, "deviceToken"));
            return ok(n.deepCopy());
        }, "setNotifications");
        user(c -> ok(obj("current_email", s(c.user, "email"), "new_email", s(c.user, "new_email", ""),
                "confirmat", b(c.user, "email_confirmed"), "confirmat_schimbare", has(c.user, "new_email") ? "0" : "1")),
                "getEmailInfo");
        user(c -> {
            if (b(c.user, "email_confirmed")) return err(400, "Adresa de email este deja confirmată.");
            c.user.addProperty("confirmation_mails", i(c.user, "confirmation_mails", 0) + 1);
            return okMsg("Mail de confirmare trimis!");
        }, "resendConfirmationMail");
        user(c -> {
            if (!has(c.user, "new_email")) return err(400, "Nu ai nicio schimbare de email în așteptare.");
            if (has(c.in, "email") && !s(c.in, "email").equalsIgnoreCase(s(c.user, "new_email"))) {
                return err(400, "Adresa nu corespunde schimbării în așteptare.");
            }
            c.user.addProperty("confirmation_mails", i(c.user, "confirmation_mails", 0) + 1);
            return okMsg("Mail de confirmare trimis!");
        }, "resendEmailChangeConfirm");
        user(c -> {
            String ne = s(c.in, "new_email", "").trim();
            if (!ApiState.validEmail(ne)) return err(400, "Email invalid!");
            if (ne.equalsIgnoreCase(s(c.user, "email"))) return err(400, "Aceasta este deja adresa contului tău.");
            if (c.st.userByEmail(ne) != null) return err(400, "Adresa este folosită de alt cont.");
            long last = c.user.has("email_change_at") ? c.user.get("email_change_at").getAsLong() : 0;
            if (System.currentTimeMillis() - last < 2 * 3600 * 1000L) return err(317, "Poți schimba adresa de email o dată la 2 ore.");
            c.user.addProperty("new_email", ne);
            c.user.addProperty("email_change_at", System.currentTimeMillis());
            return okMsg("Ți-am trimis un email de confirmare pe " + ne + ".");
        }, "changeEmail");
        user(c -> {
            String old = s(c.in, "old_pass", ""), np = s(c.in, "new_pass", "");
            if (!old.equals(s(c.user, "password", ""))) return err(400, "Parola actuală nu este corectă.");
            if (!np.equals(s(c.in, "confirm_pass", ""))) return err(400, "Parolele nu coincid.");
            if (ApiState.weakPassword(np)) return err(303, "Parola nouă este prea ușor de ghicit (minim 6 caractere).");
            c.user.addProperty("password", np);
            return okMsg("Parola a fost schimbată.");
        }, "changePassword");
        user(c -> ok(o(c.user, "privacy").deepCopy()), "getPrivacy_V2");
        user(c -> {
            JsonObject p = sub(c.user, "privacy"), given = o(c.in, "subdomains"), errors = new JsonObject(), subs = new JsonObject();
            for (String l : ApiState.CV_LANGS) {
                String v = s(given, l, s(o(p, "subdomains"), l, "")).trim().toLowerCase();
                subs.addProperty(l, v);
                if (v.isEmpty()) continue;
                if (!v.matches("[a-z0-9][a-z0-9-]{2,39}")) {
                    errors.addProperty(l, "Adresa poate conține doar litere mici, cifre și cratimă (minim 3 caractere).");
                    continue;
                }
                for (JsonObject x : c.st.users.values()) {
                    if (x == c.user) continue;
                    for (String l2 : ApiState.CV_LANGS) {
                        if (v.equals(s(o(o(x, "privacy"), "subdomains"), l2))) errors.addProperty(l, "Adresa " + v + " este deja folosită.");
                    }
                }
            }
            if (subs.get("ro").getAsString().equals(subs.get("en").getAsString()) && !subs.get("ro").getAsString().isEmpty()) {
                errors.addProperty("en", "Adresele CV-urilor trebuie să fie diferite.");
            }
            if (errors.size() > 0) return obj("status_code", 400, "status_message", "Setările nu au fost salvate.",
                    "rezultate", obj("subdomains", errors));
            p.addProperty("visibility", i(c.in, "visibility", i(p, "visibility", 1)));
            int online = i(c.in, "onlineCV", -1);
            if (online >= 0) p.addProperty("onlineCV", online);
            p.add("subdomains", subs);
            return obj("status_code", 200, "status_message", "Setările au fost salvate.", "rezultate", p.deepCopy());
        }, "savePrivacy_V2");
        user(c -> {
            JsonObject ro = last(arr(c.st.cv(c.user, "ro"), "experienta")), en = last(arr(c.st.cv(c.user, "en"), "experienta"));
            JsonObject p = o(c.user, "privacy");
            return ok(obj("prenume", s(c.user, "prenume", ""), "nume", s(c.user, "nume", ""), "email", s(c.user, "email"),
                    "telefon", s(c.user, "telefon", ""), "phone_confirmed", i(c.user, "phone_confirmed", 0),
                    "imgurl", s(c.user, "imgurl", ""), "ultimul_titlu", s(ro, "titlul", ""), "ultima_firma", s(ro, "firma", ""),
                    "en_ultimul_titlu", s(en, "titlul", ""), "en_ultima_firma", s(en, "firma", ""),
                    "privacy_settings", obj("visibility", i(p, "visibility", 1), "onlineCV", i(p, "onlineCV", 0))));
        }, "getInfo");
        user(c -> ok(obj("url", "https://www.jobportal.example/user/export/" + s(c.user, "id") + "-" + c.st.newId() + ".gzip")),
                "getExportDataURL");
        user(c -> {
            String v = s(c.in, "confidentialitate", "");
            if (!c.st.inList("confidentialitate", v)) return err(400, "Nivel de confidențialitate necunoscut.");
            c.user.addProperty("confidentialitate", Integer.parseInt(v));
            return okMsg("Salvat");
        }, "UPDATE_CONFIDENTIALITATE");

        // ---------------------------------------------------------------- jobs, favourites, searches
        on(c -> {
            String q = fold(first(c.in, "q", "keyword", "cuvant"));
            List<String> oras = ids(c.in, "oras"), dep = ids(c.in, "departament"), ind = ids(c.in, "industrie"),
                    niv = ids(c.in, "nivel_cariera"), tip = ids(c.in, "job_type"), stud = ids(c.in, "nivel_studii");
            Double lat = dbl(c.in, "lat"), lng = dbl(c.in, "long") != null ? dbl(c.in, "long") : dbl(c.in, "lng");
            List<JsonObject> found = new ArrayList<>();
            boolean hideApplied = i(c.in, "hide_applied", 0) == 1;
            for (JsonObject j : c.st.jobs.values()) {
                if (!c.st.active(j) || (hideApplied && c.st.application(c.user, s(j, "id")) != null)) continue;
                if (!q.isEmpty() && !fold(s(j, "titlu")).contains(q) && !fold(s(c.st.company(j), "nume")).contains(q)) continue;
                if (any(oras, ids(j, "orase")) && any(dep, ids(j, "departamente")) && any(ind, ids(j, "industrie"))
                        && any(niv, ids(j, "nivelcariera")) && any(tip, ids(j, "tipjob")) && any(stud, ids(j, "nivelstudii"))) {
                    found.add(j);
                }
            }
            String sort = first(c.in, "sort", "sorttype", "sortType");
            Comparator<JsonObject> newest = Comparator.comparing(j -> s(j, "dataintroducerii"), Comparator.reverseOrder());
            if (sort.equalsIgnoreCase("geo") && lat != null && lng != null) {
                found.sort(Comparator.comparingLong(j -> ApiState.distance(j, lat, lng)));
            } else if (!q.isEmpty() && !sort.toLowerCase().contains("dat")) {
                found.sort(Comparator.comparing((JsonObject j) -> fold(s(j, "titlu")).contains(q) ? 0 : 1).thenComparing(newest));
            } else {
                found.sort(newest);
            }
            int per = Math.max(1, i(c.in, "jobsPerPage", 20)), page = Math.max(1, i(c.in, "page_no", 1));
            JsonArray items = new JsonArray();
            for (int k = (page - 1) * per; k < Math.min(found.size(), page * per); k++) {
                items.add(c.st.searchItem(found.get(k), c.user, lat, lng));
            }
            return obj("status_code", 200, "status_message", "OK", "total", found.size(), "rezultate", items);
        }, "queryEx");
        on(c -> {
            JsonObject j = c.st.jobs.get(first(c.in, "id", "anuntid", "jobid"));
            return j == null ? err(404, "Anunțul nu mai este disponibil.") : ok(jobDetails(c.st, j, c.user));
        }, "JOB_DETAILS");
        on(c -> {
            JsonObject j = c.st.jobs.get(first(c.in, "jobid", "id"));
            if (j == null) return err(404, "Anunțul nu mai este disponibil.");
            j.addProperty("views", i(j, "views", 0) + 1);
            return okMsg("OK");
        }, "UPDATE_VIEW");
        user(c -> {
            String id = first(c.in, "anuntid", "id");
            if (!c.st.jobs.containsKey(id)) return err(404, "Anunțul nu mai este disponibil.");
            if (!c.st.saved(c.user, id)) {
                // Newest saved first, as the seed lists them.
                JsonArray saved = new JsonArray();
                saved.add(obj("id", id, "data", day(0)));
                saved.addAll(arr(c.user, "saved_jobs"));
                c.user.add("saved_jobs", saved);
            }
            return okMsg("Jobul a fost salvat.");
        }, "ADD_JOB");
        user(c -> {
            removeWhere(arr(c.user, "saved_jobs"), "id", first(c.in, "anuntid", "id"));
            return okMsg("Jobul a fost scos din salvate.");
        }, "DEL_JOB", "deleteSavedJob");
        on(c -> {
            JsonObject urls = new JsonObject();
            for (String id : ids(c.in, "jobs")) {
                JsonObject j = c.st.jobs.get(id);
                if (j != null && has(j, "externalApplyUrl")) urls.addProperty(id, s(j, "externalApplyUrl"));
            }
            return ok(urls);
        }, "getExternalApplyUrls");
        user(c -> {
            String id = c.st.newId();
            arr(c.user, "searches").add(obj("id", id, "q", s(c.in, "q", ""), "oras", strArray(ids(c.in, "oras")),
                    "departament", strArray(ids(c.in, "departament")), "industrii", strArray(ids(c.in, "industrie")),
                    "nivel_cariera", strArray(ids(c.in, "nivel_cariera")), "job_type", strArray(ids(c.in, "job_type")),
                    "nivel_studii", strArray(ids(c.in, "nivel_studii")), "alerta", 1, "data", now()));
            return obj("status_code", 200, "status_message", "Căutarea a fost salvată.", "id", id);
        }, "ADD_SAVED_SEARCH");
        user(c -> okMsg(removeWhere(arr(c.user, "searches"), "id", s(c.in, "id", ""))
                ? "Căutarea a fost ștearsă." : "Căutarea nu mai există."), "DEL_SAVED_SEARCH");
        user(c -> {
            JsonObject sr = find(arr(c.user, "searches"), "id", first(c.in, "idsearch", "id"));
            if (sr == null) return err(404, "Căutarea nu mai există.");
            sr.addProperty("alerta", i(c.in, "alerta", 0) == 1 ? 1 : 0);
            return okMsg(i(c.in, "alerta", 0) == 1 ? "Alerta a fost activată." : "Alerta a fost dezactivată.");
        }, "setAlertSearch");
        user(c -> {
            JsonArray out = new JsonArray();
            for (JsonElement x : arr(c.user, "searches")) {
                JsonObject sr = x.getAsJsonObject();
                List<String> names = new ArrayList<>();
                for (String id : ids(sr, "oras")) names.add(c.st.label("orase", id, "ro"));
                String q = s(sr, "q", "");
                out.add(obj("id", s(sr, "id"), "nume", q.isEmpty() ? "Toate joburile" : q, "q", q, "alerta", i(sr, "alerta", 0),
                        "applied", "0", "data", s(sr, "data"), "oras", strArray(ids(sr, "oras")),
                        "departament", strArray(ids(sr, "departament")), "nivel_cariera", strArray(ids(sr, "nivel_cariera")),
                        "nivel_studii", strArray(ids(sr, "nivel_studii")), "industrii", strArray(ids(sr, "industrii")),
                        "job_type", strArray(ids(sr, "job_type")), "www_nume", "", "orasFormatat", String.join(", ", names)));
            }
            return ok(out);
        }, "GET_SAVED_SEARCH");
        user(c -> {
            JsonArray out = new JsonArray();
            for (JsonElement x : arr(c.user, "saved_jobs")) {
                JsonObject sj = x.getAsJsonObject(), j = c.st.jobs.get(s(sj, "id"));
                if (j == null) continue;
                JsonObject comp = c.st.company(j), app = c.st.application(c.user, s(j, "id"));
                JsonObject r = obj("id", i(j, "id", 0), "titlu", s(j, "titlu"), "companie", s(comp, "nume"),
                        "posturi", s(j, "nrposturi", "1"), "salariu", s(j, "salary", ""), "data_adaugare", s(sj, "data"),
                        "datalimita", s(j, "dataexpirarii"), "cid", s(j, "cid"), "source", c.st.active(j) ? null : "inactive",
                        "external", s(j, "externalApplyUrl"), "external_aplication", "false", "applied", app == null ? 0 : 1,
                        "aplicat", app == null ? 0 : 1, "orase", intArray(ids(j, "orase")),
                        "nivel_cariera", strArray(ids(j, "nivelcariera")), "imgurl", c.st.logo(comp), "anonymous", false);
                if (app != null) r.add("after_apply_data", c.st.afterApply(c.user, j, app));
                out.add(r);
            }
            return ok(out);
        }, "GET_JOB");
        user(c -> {
            JsonArray out = new JsonArray();
            for (String cid : strings(arr(c.user, "saved_companies"))) {
                JsonObject comp = c.st.companies.get(cid);
                if (comp == null) continue;
                int ads = 0;
                for (JsonObject j : c.st.jobs.values()) if (cid.equals(s(j, "cid")) && c.st.active(j)) ads++;
                out.add(obj("companie", s(comp, "nume"), "id", Integer.parseInt(cid), "imgurl", c.st.logo(comp),
                        "activeAdsCount", ads));
            }
            return ok(out);
        }, "GET_COMPANY");

        // ---------------------------------------------------------------- apply
        user(c -> {
            String id = first(c.in, "anuntid", "id");
            JsonObject j = c.st.jobs.get(id);
            if (j == null) return err(404, "Anunțul nu mai este disponibil.");
            if (!c.st.active(j)) return err(400, "Anunțul a expirat.");
            JsonObject app = c.st.application(c.user, id);
            if (app != null) {
                return obj("status_code", 310, "status_message",
                        "Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job.",
                        "after_apply_data", c.st.afterApply(c.user, j, app));
            }
            app = obj("job", id, "data", day(0), "status", "n", "lang", ApiState.lang(s(c.in, "limba")),
                    "location", s(c.in, "location", "0"), "quick", b(c.in, "isQuickApply"));
            if (has(c.in, "lof")) app.addProperty("cover_letter", s(c.in, "lof"));
            if (o(c.in, "interview_answers").size() > 0) app.add("answers", o(c.in, "interview_answers").deepCopy());
            arr(c.user, "applications").add(app);
            return obj("status_code", 200, "status_message", "Ai aplicat cu succes!",
                    "after_apply_data", c.st.afterApply(c.user, j, app));
        }, "aplicaJob", "APPLY_2_JOB");
        user(c -> ok(obj("ro", String.valueOf(c.st.percent(c.user, "ro")), "en", String.valueOf(c.st.percent(c.user, "en")))),
                "getPercentCVS");
        user(c -> {
            String method = s(c.in, "method", "index");
            JsonObject u = c.user, cv = c.st.cv(u, "ro"), input = o(c.in, "input");
            switch (method) {
                case "index": {
                    JsonObject exp = last(arr(cv, "experienta")), edu = last(arr(cv, "educatie"));
                    JsonObject r = obj("lastEducation", edu == null ? null : latestStudies(edu),
                            "educationLevels", c.st.labels("niveleducatie", "ro", false),
                            "industries", c.st.labels("industrii", "ro", false),
                            "departments", c.st.labels("departamente", "ro", false),
                            "cities", c.st.labels("orase", "ro", true),
                            "lastExperience", exp == null ? null : professionalExperience(exp),
                            // What the account lacks is left out (the app reads absent values as not given).
                            "personalInformation", obj("phone", has(u, "telefon") ? s(u, "telefon").replaceFirst("^0", "") : null,
                                    "phone_prefix", "+40",
                                    "city", c.st.inList("orase", s(u, "oras", "")) ? c.st.label("orase", s(u, "oras"), "ro")
                                            : has(u, "oras") ? s(u, "oras") : null,
                                    "birthDate", has(u, "datanasterii") ? s(u, "datanasterii") : null),
                            "allStepsDone", c.st.stepsDone(u),
                            "noExperience", b(cv, "no_experience") ? obj("noExperience", 1) : null);
                    return obj("status_code", 200, "status_message", "OK", "results", r);
                }
                case "personalInformation": {
                    String phone = s(input, "phone", "").trim();
                    if (phone.isEmpty() || !has(input, "city") || !has(input, "birthDate")) {
                        return err(400, "Completează telefonul, orașul și data nașterii.");
                    }
                    // The app sends the number without its leading 0, after the prefix (+40).
                    phone = ApiState.phoneKey(s(input, "phone_prefix", "") + phone);
                    if (!phone.equals(s(u, "confirmed_phone", ""))) u.addProperty("phone_confirmed", 0);
                    u.addProperty("telefon", phone);
                    u.addProperty("oras", s(input, "city"));
                    String birth = s(input, "birthDate");
                    // dd/MM/yyyy (the app's date picker) is kept as yyyy-MM-dd, like the rest of the account.
                    if (birth.matches("\\d{2}[/.]\\d{2}[/.]\\d{4}")) birth = birth.substring(6) + "-" + birth.substring(3, 5) + "-" + birth.substring(0, 2);
                    u.addProperty("datanasterii", birth);
                    return obj("status_code", 200, "status_message", "Salvat", "results", obj("allStepsDone", c.st.stepsDone(u)));
                }
                case "latestStudies": {
                    if (!has(input, "institutie")) return err(400, "Completează instituția.");
                    String id = first(input, "idLastEducation", "id");
                    JsonObject e = find(arr(cv, "educatie"), "id", id);
                    if (e == null) {
                        e = obj("id", id = c.st.newId());
                        arr(cv, "educatie").add(e);
                    }
                    copyText(input, e, "institutie", "profil", "oras", "data_admiterii", "niveleducatie");
                    // Studies still going on: the app sends data_absolvirii_prezent -1 (the answer of index says 1).
                    e.addProperty("data_absolvirii", i(input, "data_absolvirii_prezent", 0) != 0 ? "" : s(input, "data_absolvirii", ""));
                    c.st.touch(u, "ro");
                    return obj("status_code", 200, "status_message", "Salvat",
                            "results", obj("allStepsDone", c.st.stepsDone(u), "lastId", id));
                }
                case "professionalExperience": {
                    String lastId = null;
                    if (i(input, "noExperience", 0) == 1) {
                        for (String l : ApiState.CV_LANGS) c.st.cv(u, l).addProperty("no_experience", true);
                    } else {
                        if (!has(input, "job_title") || !has(input, "company_name")) return err(400, "Completează postul și firma.");
                        String id = first(input, "experinceId", "id");
                        JsonObject e = find(arr(cv, "experienta"), "id", id);
                        if (e == null) {
                            e = obj("id", c.st.newId());
                            arr(cv, "experienta").add(e);
                        }
                        e.addProperty("titlul", s(input, "job_title"));
                        e.addProperty("firma", s(input, "company_name"));
                        e.addProperty("datainceput", s(input, "start_date", ""));
                        e.addProperty("datasfarsit", i(input, "present_date", 0) == 1 ? "" : s(input, "end_date", ""));
                        e.addProperty("oraslucru", s(input, "work_city_id", ""));
                        e.addProperty("departament", s(input, "department_id", ""));
                        e.addProperty("industrie_id", s(input, "industry_id", ""));
                        cv.addProperty("no_experience", false);
                        lastId = s(e, "id");
                    }
                    c.st.touch(u, "ro");
                    return obj("status_code", 200, "status_message", "Salvat",
                            "results", obj("allStepsDone", c.st.stepsDone(u), "lastId", lastId));
                }
                default:
                    return err(400, "Metodă necunoscută: " + method);
            }
        }, "EASY_APPLY_DATA");
        user(c -> {
            JsonObject app = c.st.application(c.user, s(c.in, "anuntid", ""));
            return obj("status_code", 200, "status_message", "OK", "coverLetterByUser", obj("content", s(app, "cover_letter", "")));
        }, "GET_COVER_LETTER");
        user(c -> {
            JsonObject app = c.st.application(c.user, s(c.in, "anuntid", ""));
            if (app == null) return err(404, "Nu ai aplicat la acest job.");
            String text = s(c.in, "cover-letter-text", "").trim();
            if (text.isEmpty()) return err(400, "Scrisoarea de intenție nu poate fi goală.");
            app.addProperty("cover_letter", text);
            return okMsg("Scrisoarea de intenție a fost trimisă angajatorului.");
        }, "SAVE_COVER_LETTER");
        user(c -> {
            JsonObject app = c.st.application(c.user, s(c.in, "anuntid", ""));
            return obj("status_code", 200, "status_message", "OK", "miniInterviewByUser", o(app, "answers").deepCopy());
        }, "GET_MINI_INTERVIU");
        user(c -> {
            String id = s(c.in, "anuntid", "");
            JsonObject app = c.st.application(c.user, id), j = c.st.jobs.get(id);
            if (app == null || j == null) return err(404, "Nu ai aplicat la acest job.");
            JsonObject answers = new JsonObject();
            for (String q : o(j, "interview").keySet()) {
                if (!has(c.in, q)) return err(400, "Răspunde la toate întrebările.");
                answers.addProperty(q, s(c.in, q));
            }
            app.add("answers", answers);
            return okMsg("Răspunsurile au fost trimise angajatorului.");
        }, "SAVE_MINI_INTERVIU");

        // ---------------------------------------------------------------- letters
        user(c -> {
            JsonArray out = new JsonArray();
            for (JsonElement x : arr(c.user, "letters")) {
                JsonObject l = x.getAsJsonObject();
                out.add(obj("id", i(l, "id", 0), "titlu", s(l, "titlu"), "content", s(l, "content"), "limba", s(l, "limba")));
            }
            return ok(out);
        }, "getLetterOfIntentionEx", "GET_LETTERS");
        user(c -> {
            String lang = ApiState.lang(s(c.in, "limba")), title = s(c.in, "titlul", "").trim(), text = s(c.in, "content", "").trim();
            if (title.isEmpty() || text.isEmpty()) return err(400, "Completează titlul și conținutul scrisorii.");
            int n = 0;
            for (JsonElement x : arr(c.user, "letters")) if (lang.equals(s(x.getAsJsonObject(), "limba"))) n++;
            if (n >= 3) return err(400, "Poți avea maximum 3 scrisori de intenție pentru fiecare limbă.");
            String id = c.st.newId();
            arr(c.user, "letters").add(obj("id", id, "titlu", title, "content", text, "limba", lang));
            return ok(obj("id", id));
        }, "INSERT_LETTERS");
        user(c -> {
            JsonObject l = find(arr(c.user, "letters"), "id", s(c.in, "id", ""));
            if (l == null) return err(404, "Scrisoarea nu mai există.");
            String title = s(c.in, "titlul", s(l, "titlu")).trim(), text = s(c.in, "content", s(l, "content")).trim();
            if (title.isEmpty() || text.isEmpty()) return err(400, "Completează titlul și conținutul scrisorii.");
            l.addProperty("titlu", title);
            l.addProperty("content", text);
            if (has(c.in, "limba")) l.addProperty("limba", ApiState.lang(s(c.in, "limba")));
            return okMsg("Scrisoarea a fost salvată.");
        }, "UPDATE_LETTERS");
        user(c -> removeWhere(arr(c.user, "letters"), "id", s(c.in, "id", ""))
                ? okMsg("Scrisoarea a fost ștearsă.") : err(404, "Scrisoarea nu mai există."), "DELETE_LETTERS");

        // ---------------------------------------------------------------- company
        on(c -> {
            JsonObject comp = c.st.companies.get(first(c.in, "id", "cid"));
            return comp == null ? err(404, "Compania nu există.") : ok(companyDetails(c.st, comp, c.user, !"0".equals(s(c.in, "ext_url"))));
        }, "COMPANY_DETAILS");
        on(c -> {
            JsonObject comp = c.st.companies.get(first(c.in, "id", "cid"));
            if (comp == null) return err(404, "Compania nu există.");
            JsonObject r = obj("status_code", 200, "status_message", "OK", "rezultate", obj("id", s(comp, "id"), "nume", s(comp, "nume")));
            if (b(c.in, "media")) {
                JsonObject media = new JsonObject();
                int k = 0;
                for (JsonElement m : arr(comp, "media")) media.add(String.valueOf(k++), m.deepCopy());
                r.add("media", media);
            }
            if (b(c.in, "social")) r.addProperty("social", s(comp, "facebook", ""));
            if (b(c.in, "follower_info")) {
                r.addProperty("followers", Integer.parseInt(s(companyDetails(c.st, comp, null, false), "fani")));
                r.addProperty("is_follower", c.user != null && contains(arr(c.user, "saved_companies"), s(comp, "id")) ? 1 : 0);
            }
            return r;
        }, "getCompanyProfile");
        user(c -> {
            String cid = first(c.in, "cid", "id");
            if (!c.st.companies.containsKey(cid)) return err(404, "Compania nu există.");
            if (!contains(arr(c.user, "saved_companies"), cid)) arr(c.user, "saved_companies").add(cid);
            return okMsg("Compania a fost salvată.");
        }, "ADD_COMPANY");
        user(c -> {
            removeWhere(arr(c.user, "saved_companies"), "id", first(c.in, "cid", "id"));
            return okMsg("Compania a fost scoasă din salvate.");
        }, "DEL_COMPANY");

        // ---------------------------------------------------------------- CV
        user(c -> ok(c.st.cvResult(c.user, s(c.in, "limba"))), "getCVEx", "GET_CV");
        user(c -> {
            String type = s(c.in, "type", "all");
            JsonArray out = new JsonArray();
            for (JsonElement x : arr(c.user, "applications")) {
                JsonObject app = x.getAsJsonObject();
                String status = s(app, "status", "n");
                boolean interview = find(arr(c.user, "interviews"), "job_id", s(app, "job")) != null;
                boolean take = type.equals("interviu") ? interview : type.equals("refuzat") ? status.equals("r")
                        : type.equals("process") ? "nvs".contains(status) : true;
                if (take && c.st.jobs.containsKey(s(app, "job"))) out.add(applicationItem(c.st, c.user, app));
            }
            return ok(out);
        }, "GET_APLICARI");
        user(c -> {
            List<String> langs = has(c.in, "limba") ? List.of(ApiState.lang(s(c.in, "limba"))) : List.of(ApiState.CV_LANGS);
            for (String l : langs) {
                JsonObject cv = c.st.cv(c.user, l);
                String currency = s(cv, "salariu_moneda", "");
                copyText(c.in, cv, OBJECTIVE_TEXT);
                if (!c.st.inList("moneda", s(cv, "salariu_moneda"))) cv.addProperty("salariu_moneda", currency);
                for (String k : OBJECTIVE_IDS) if (c.in.has(k) && !c.in.get(k).isJsonNull()) cv.add(k, strArray(ids(c.in, k)));
                c.st.touch(c.user, l);
            }
            return okMsg("Salvat");
        }, "updateNewsletter", "UPDATE_NEWSLETTER", "updateObiective");
        user(c -> {
            if (!validImage(s(c.in, "image"))) return err(400, "Imaginea nu a putut fi citită.");
            setPhoto(c.st, c.user);
            return okMsg("Poza a fost salvată.");
        }, "updateProfilePhoto");
        user(c -> {
            c.user.addProperty("imgurl", "");
            return okMsg("Poza a fost ștearsă.");
        }, "deleteProfilePhoto");
        user(c -> {
            JsonObject u = c.user;
            for (String k : new String[]{"prenume", "nume"}) {
                if (c.in.has(k) && s(c.in, k, "").trim().isEmpty()) return err(400, "Completează numele și prenumele.");
            }
            if (has(c.in, "image") && !validImage(s(c.in, "image"))) return err(400, "Imaginea nu a putut fi citită.");
            copyText(c.in, u, PERSONAL_TEXT);
            for (String k : new String[]{"scivila", "sex"}) if (i(c.in, k, 0) > 0) u.addProperty(k, i(c.in, k, 0));
            if (has(c.in, "telefon")) {
                String phone = s(c.in, "telefon").trim();
                if (!ApiState.phoneKey(phone).equals(s(u, "confirmed_phone", ""))) u.addProperty("phone_confirmed", 0);
                u.addProperty("telefon", phone);
            }
            if (has(c.in, "image")) setPhoto(c.st, u);
            for (String l : ApiState.CV_LANGS) c.st.touch(u, l);
            return okMsg("Salvat");
        }, "updateDatePersonale", "UPDATE_DATE_PERSONALE");
        user(c -> {
            String lang = s(c.in, "limbacv"), id = s(c.in, "idlimba", ""), level = s(c.in, "nivellimba", "0");
            if (!c.st.inList("limba", id)) return err(400, "Limbă necunoscută.");
            if (!c.st.inList("nivellimba", level)) return err(400, "Nivel necunoscut.");
            JsonArray limbi = arr(c.st.cv(c.user, lang), "limbicunoscute");
            JsonObject l = find(limbi, "id", id);
            if (l != null && c.f.equals("INSERT_LANGUAGE")) return err(400, "Limba există deja în CV.");
            if (l == null) limbi.add(l = obj("id", Integer.parseInt(id)));
            l.addProperty("level", level);
            c.st.touch(c.user, lang);
            return okMsg("Salvat");
        }, "INSERT_LANGUAGE", "UPDATE_LANGUAGE");
        user(c -> {
            String lang = s(c.in, "limbacv");
            removeWhere(arr(c.st.cv(c.user, lang), "limbicunoscute"), "id", s(c.in, "idlimba", ""));
            c.st.touch(c.user, lang);
            return okMsg("Salvat");
        }, "DELETE_LANGUAGE");
        user(c -> {
            String lang = s(c.in, "limba");
            if (!has(c.in, "institutie")) return err(400, "Completează instituția.");
            if (!c.st.inList("niveleducatie", s(c.in, "niveleducatie", ""))) return err(400, "Alege nivelul studiilor.");
            JsonArray list = arr(c.st.cv(c.user, lang), "educatie");
            JsonObject e = c.f.equals("INSERT_EDUCATIE") ? null : find(list, "id", s(c.in, "id", ""));
            if (e == null && c.f.equals("UPDATE_EDUCATIE")) return err(404, "Studiile nu mai există în CV.");
            if (e == null) list.add(e = obj("id", c.st.newId()));
            copyText(c.in, e, EDUCATION);
            c.st.touch(c.user, lang);
            return ok(obj("id", s(e, "id")));
        }, "INSERT_EDUCATIE", "UPDATE_EDUCATIE");
        user(c -> {
            String lang = s(c.in, "limba");
            if (!removeWhere(arr(c.st.cv(c.user, lang), "educatie"), "id", s(c.in, "id", ""))) return err(404, "Studiile nu mai există în CV.");
            c.st.touch(c.user, lang);
            return okMsg("Salvat");
        }, "DELETE_EDUCATIE");
        user(c -> {
            String lang = s(c.in, "limba");
            c.st.cv(c.user, lang).addProperty("cunostintepc", s(c.in, "aptitudini", "").trim());
            c.st.touch(c.user, lang);
            return okMsg("Salvat");
        }, "UPDATE_SKILLS_OTHER");
        user(c -> {
            String lang = ApiState.lang(s(c.in, "limba")), type = s(c.in, "info_type", "0");
            if (!has(c.in, "title") && !has(c.in, "description")) return err(400, "Completează titlul sau descrierea.");
            String id = has(c.in, "id") && !"0".equals(s(c.in, "id")) ? s(c.in, "id") : c.st.newId();
            JsonObject all = sub(c.st.cv(c.user, lang), "altedetalii");
            for (Map.Entry<String, JsonElement> e : all.entrySet()) e.getValue().getAsJsonObject().remove(id);
            sub(all, type).add(id, obj("id", Integer.parseInt(id), "title", s(c.in, "title", ""), "lang", lang,
                    "data", s(c.in, "data", ""), "end_date", s(c.in, "end_date", ""), "description", s(c.in, "description", ""),
                    "info_type", Integer.parseInt(type), "userid", i(c.user, "id", 0)));
            c.st.touch(c.user, lang);
            return ok(obj("id", id));
        }, "saveUserOtherInfo");
        user(c -> {
            String id = s(c.in, "id", "");
            boolean found = false;
            for (String l : ApiState.CV_LANGS) {
                for (Map.Entry<String, JsonElement> e : sub(c.st.cv(c.user, l), "altedetalii").entrySet()) {
                    found |= e.getValue().getAsJsonObject().remove(id) != null;
                }
            }
            return found ? okMsg("Salvat") : err(404, "Informația nu mai există în CV.");
        }, "deleteUserOtherInfo");
        user(c -> {
            String lang = s(c.in, "limba");
            JsonArray list = arr(c.st.cv(c.user, lang), "experienta");
            JsonObject e = c.f.equals("insertExperienta") ? null : find(list, "id", s(c.in, "id", ""));
            if (e == null && c.f.equals("updateExperienta")) return err(404, "Experiența nu mai există în CV.");
            JsonObject merged = e == null ? new JsonObject() : e.deepCopy();
            copyText(c.in, merged, EXPERIENCE);
            if (!has(merged, "titlul") || !has(merged, "firma")) return err(400, "Completează postul și firma.");
            if (e == null) list.add(e = obj("id", c.st.newId()));
            copyText(c.in, e, EXPERIENCE);
            if (c.in.has("aptitudini")) {
                e.add("aptitudini", strArray(c.in.get("aptitudini").isJsonArray()
                        ? strings(c.in.getAsJsonArray("aptitudini")) : ids(c.in, "aptitudini")));
            } else if (!e.has("aptitudini")) {
                e.add("aptitudini", new JsonArray());
            }
            c.st.cv(c.user, lang).addProperty("no_experience", false);
            c.st.touch(c.user, lang);
            return ok(obj("id", s(e, "id")));
        }, "insertExperienta", "updateExperienta");
        user(c -> {
            String lang = s(c.in, "limba");
            if (!removeWhere(arr(c.st.cv(c.user, lang), "experienta"), "id", s(c.in, "id", ""))) {
                return err(404, "Experiența nu mai există în CV.");
            }
            c.st.touch(c.user, lang);
            return okMsg("Salvat");
        }, "deleteExperienta");
        user(c -> {
            String to = s(c.in, "email", "").trim();
            List<String> addresses = new ArrayList<>();
            for (String a : to.split(";")) if (!a.trim().isEmpty()) addresses.add(a.trim());
            if (addresses.isEmpty()) return err(400, "Adresa de email nu este validă!");
            for (String a : addresses) if (!ApiState.validEmail(a)) return err(400, "Adresa \"" + a + "\" nu este validă!");
            for (String a : addresses) {
                arr(c.user, "sent_cvs").add(obj("email", a, "mesaj", s(c.in, "mesaj", ""), "limba", ApiState.lang(s(c.in, "limba")),
                        "data", now()));
            }
            return okMsg("CV-ul a fost trimis la " + String.join(", ", addresses) + ".");
        }, "sendMail");
        user(c -> ok(obj("url", "https://www.jobportal.example/user/cv-pdf/" + s(c.user, "id") + "-"
                + ApiState.lang(s(c.in, "lang")) + "-" + c.st.newId() + ".pdf")), "getCvDL");

        // ---------------------------------------------------------------- interviews
        user(c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement x : arr(c.user, "interviews")) list.add(x.getAsJsonObject());
            if ("1".equals(s(c.in, "sortType"))) {
                list.sort(Comparator.comparingLong((JsonObject x) -> x.get("updated").getAsLong()).reversed());
            } else {
                list.sort(Comparator.comparing((JsonObject x) -> s(x, "date")));
            }
            int per = 10, page = Math.max(1, i(c.in, "page", 1)), pages = Math.max(1, (list.size() + per - 1) / per);
            JsonArray items = new JsonArray();
            for (int k = (page - 1) * per; k < Math.min(list.size(), page * per); k++) items.add(interviewItem(list.get(k)));
            return ok(obj("page", page, "pages", pages, "total", list.size(), "_embedded", obj("items", items)));
        }, "getInterviews");
        on(c -> ok(o(c.st.motivations, ApiState.lang(s(c.in, "language"))).deepCopy()), "getMotivations");
        user(c -> {
            JsonObject x = find(arr(c.user, "interviews"), "id", s(c.in, "id", ""));
            if (x == null) return err(404, "Interviul nu există.");
            String status = s(c.in, "status");
            if (status != null) {
                if (!List.of(INTERVIEW_ANSWERS).contains(status)) return err(400, "Stare necunoscută: " + status);
                // A finished or cancelled interview keeps its status; only a reason can be added to it.
                boolean closed = b(x, "finished") || s(x, "status", "").startsWith("canceled");
                if (closed && !status.equals(s(x, "status"))) return err(400, "Interviul nu mai poate fi modificat.");
                x.addProperty("status", status);
            }
            if (has(c.in, "motivation")) x.addProperty("motivation", s(c.in, "motivation"));
            x.addProperty("updated", System.currentTimeMillis() / 1000);
            return ok(obj("observationMsg", s(x, "observations", ""), "motivationMsg", s(x, "motivation", ""),
                    "status", s(x, "status")));
        }, "updateInterview");
    }
}
