/*
 * Supplies the app's custom typefaces from the assets folder, each loaded on its first request and
 * kept in its own static field for later calls. init must be called with a Context before any
 * getter is used. Every getter throws NullPointerException while the stored context is null. Once
 * a font has loaded, its getter returns the same Typeface object without reading the assets again.
 */
package com.hm.eJobsUsers.addons;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaces {
    /**
     * Context whose AssetManager every getter reads from. It is static and null until init runs,
     * and it stays set until init is called again.
     */
    static Context ctx;
    private static Typeface MyriadPro;
    private static Typeface MyriadProBold;
    private static Typeface MontSerrat;
    private static Typeface MontSerratBold;
    private static Typeface FlatIcon;
    private static Typeface OpenSans;
    private static Typeface OpenSansSBold;
    private static Typeface OpenSansBold;
    private static Typeface openSansItalic;

    /**
     * Stores the context for later loads. Calling it again does not clear fonts already cached, so
     * those keep the instances loaded through the earlier context.
     */
    public static void init(Context c) {
        ctx = c;
    }

    public static Typeface getMyriadPro() {
        // The context check comes first so a missing init fails here with a readable message
        // instead of inside createFromAsset. Every getter below opens with the same check.
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        // Loads only when the field is still null, so the asset is read once and later calls
        // return the cached object.
        if (MyriadPro == null) {
            MyriadPro = Typeface.createFromAsset(ctx.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
        }
        return MyriadPro;
    }

    public static Typeface getMyriadProBold() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (MyriadProBold == null) {
            MyriadProBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
        }
        return MyriadProBold;
    }

    public static Typeface getMontSerrat() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (MontSerrat == null) {
            MontSerrat = Typeface.createFromAsset(ctx.getAssets(), "fonts/Montserrat-Regular.ttf");
        }
        return MontSerrat;
    }

    public static Typeface getMontSerratBold() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (MontSerratBold == null) {
            MontSerratBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/Montserrat-Bold.otf");
        }
        return MontSerratBold;
    }

    public static Typeface getFlatIcon() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (FlatIcon == null) {
            FlatIcon = Typeface.createFromAsset(ctx.getAssets(), "fonts/flaticon_new.ttf");
        }
        return FlatIcon;
    }

    public static Typeface getOpenSans() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (OpenSans == null) {
            OpenSans = Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Regular.ttf");
        }
        return OpenSans;
    }

    public static Typeface getOpenSansBold() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (OpenSansBold == null) {
            OpenSansBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Bold.ttf");
        }
        return OpenSansBold;
    }

    public static Typeface getOpenSansSBold() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        if (OpenSansSBold == null) {
            OpenSansSBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Semibold.ttf");
        }
        return OpenSansSBold;
    }

    public static Typeface getOpenSansItalic() {
        if (ctx == null) {
            throw new NullPointerException("TypeFace Context not initialized!");
        }
        // This field is the cache for this getter alone, even though its name starts lowercase
        // unlike the others.
        if (openSansItalic == null) {
            openSansItalic = Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Italic.ttf");
        }
        return openSansItalic;
    }
}
