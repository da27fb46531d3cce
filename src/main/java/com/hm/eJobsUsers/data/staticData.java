package com.hm.eJobsUsers.data;

import java.util.ArrayList;

/**
 * Lookup lists as staticContainer items (id with Romanian and English names), built from the
 * lookup lists held by GlobalSingleton. Each list is built on first use and kept by this
 * instance.
 */
public class staticData {

    /**
     * Each list is built once. Later calls return the same instance even if GlobalSingleton's
     * lookups change, and an empty list cached before they load stays empty.
     */
    private ArrayList<staticContainer> orase, departamente, industrie, limbi, nivelCariera, nivelEducatie;

    public staticData() {
    }

    /**
     * Returns the item whose id equals the given id, or null when the list holds none.
     */
    public staticContainer getContainerBasedOnid(ArrayList list, String id) {
        // A null list or id gives null, the same as an id that is not found.
        if (list == null || id == null) {
            return null;
        }
        for (Object item : list) {
            // Every item must be a staticContainer, or the cast throws ClassCastException; null
            // items are skipped.
            staticContainer container = (staticContainer) item;
            if (container != null && id.equals(container.id)) {
                return container;
            }
        }
        return null;
    }

    public ArrayList getOrase() {
        if (orase == null) {
            orase = build(getNomenclatoare() != null ? getNomenclatoare().orase : null);
        }
        return orase;
    }

    public ArrayList getDepartamente() {
        if (departamente == null) {
            departamente = build(getNomenclatoare() != null ? getNomenclatoare().departamente : null);
        }
        return departamente;
    }

    public ArrayList getIndustrie() {
        if (industrie == null) {
            industrie = build(getNomenclatoare() != null ? getNomenclatoare().industrii : null);
        }
        return industrie;
    }

    public ArrayList getLimbi() {
        if (limbi == null) {
            limbi = build(getNomenclatoare() != null ? getNomenclatoare().limba : null);
        }
        return limbi;
    }

    public ArrayList getNivelCariera() {
        if (nivelCariera == null) {
            nivelCariera = build(getNomenclatoare() != null ? getNomenclatoare().nivelcariera : null);
        }
        return nivelCariera;
    }

    public ArrayList getNivelEducatie() {
        if (nivelEducatie == null) {
            nivelEducatie = build(getNomenclatoare() != null ? getNomenclatoare().niveleducatie : null);
        }
        return nivelEducatie;
    }

    /**
     * Romanian names joined with ",", e.g. "IT,Banci"; items that are null are skipped.
     */
    public String getFormatedContainersString(ArrayList<staticContainer> containers) {
        StringBuilder sb = new StringBuilder();
        if (containers != null) {
            for (staticContainer c : containers) {
                if (c == null) continue;
                // The comma goes only between items, so there is no leading or trailing comma, and
                // a null or empty list gives "". Commas inside names are not escaped.
                if (sb.length() > 0) sb.append(",");
                sb.append(c.numeRo);
            }
        }
        return sb.toString();
    }

    /**
     * Same as getFormatedContainersString with the English names.
     */
    public String getFormatedContainersStringEN(ArrayList<staticContainer> containers) {
        StringBuilder sb = new StringBuilder();
        if (containers != null) {
            for (staticContainer c : containers) {
                if (c == null) continue;
                if (sb.length() > 0) sb.append(",");
                sb.append(c.numeEn);
            }
        }
        return sb.toString();
    }

    private NomenclatorResponse.Rezultate getNomenclatoare() {
        return GlobalSingleton.getInstance().getNomenclatoare();
    }

    /**
     * The English name is taken from the en item with the same id, or the Romanian one when there
     * is none.
     */
    private ArrayList<staticContainer> build(NomenclatorResult result) {
        ArrayList<staticContainer> list = new ArrayList<staticContainer>();
        // Returns an empty list rather than null, so the getters never return null.
        if (result == null || result.ro == null) {
            return list;
        }
        for (NomenclatorResult.NomenclatorItem ro : result.ro) {
            if (ro == null) continue;
            String numeEn = ro.label;
            if (result.en != null) {
                // Linear search for each Romanian item. The first matching en item wins, and en
                // items whose id has no Romanian item are dropped.
                for (NomenclatorResult.NomenclatorItem en : result.en) {
                    if (en != null && en.id != null && en.id.equals(ro.id)) {
                        numeEn = en.label;
                        break;
                    }
                }
            }
            // The list keeps the order of result.ro.
            list.add(new staticContainer(0, ro.id, ro.label, numeEn));
        }
        return list;
    }
}
