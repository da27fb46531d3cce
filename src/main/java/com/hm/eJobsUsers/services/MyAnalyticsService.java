/*
 * Builds Firebase Analytics events from the app's job objects, treated as e-commerce items, and
 * logs them through one lazily created, shared FirebaseAnalytics instance. Each send method first
 * creates that instance from the given context if needed, so callers may skip registerAnalytics.
 * Jobs are mapped to standard item fields: ID, title as name, cropped cities as category, career
 * level as variant, and company as brand. Price and currency are fixed "0" strings. The item
 * bundles are then wrapped in a params bundle and logged as a search-results view, a content
 * selection, an item view or a purchase.
 */
package com.hm.eJobsUsers.services;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.ui.jobs.DetaliiJobResult;
import com.hm.eJobsUsers.ui.salvate.SavedJobsResult;
import com.hm.eJobsUsers.ui.search.SearchResult;

import java.util.ArrayList;

public class MyAnalyticsService {

	/**
	 * Null until registerAnalytics runs; every send method checks it and creates it on first use.
	 */
	static FirebaseAnalytics firebaseAnalyticsInstance;

	public static void registerAnalytics(Context context){

		firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(context);
	}

	public static void unregisterAnalytics(){
	}

	public static void sendMessage(Context context, String eventCode, Bundle params){

		if (firebaseAnalyticsInstance == null){
			registerAnalytics(context);
		}
		firebaseAnalyticsInstance.logEvent(eventCode, params);
	}

	public static void sendMessageProperty(Context context, String source, String medium, String name){

		if (firebaseAnalyticsInstance == null){
			registerAnalytics(context);
		}
		// Campaign attribution is recorded as user properties, so it applies to the user's later
		// events rather than to one event.
		firebaseAnalyticsInstance.setUserProperty("campaignSource", source);
		firebaseAnalyticsInstance.setUserProperty("campaignMedium", medium);
		firebaseAnalyticsInstance.setUserProperty("campaignName", name);
	}

	/**
	 * The list is raw; for "search" every element must be a SearchResult, for "saved" a
	 * SavedJobsResult, or the casts throw ClassCastException.
	 */
	public static void sendProductImpressionsEvent(MainActivity mainActivity, ArrayList listaJobSearch, String orderType, int page){

		if (firebaseAnalyticsInstance == null){
			registerAnalytics(mainActivity);
		}
		ArrayList<Bundle> impressions = new ArrayList<Bundle>();
		for (int k=0; k<listaJobSearch.size(); k++){
			Bundle b = new Bundle();
			// Any other orderType leaves the bundle empty, yet it is still added, so the event
			// then carries empty items.
			if (orderType.equals("search")){
				b.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(((SearchResult)listaJobSearch.get(k)).id));
				b.putString(FirebaseAnalytics.Param.ITEM_NAME, ((SearchResult)listaJobSearch.get(k)).title);
				b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mainActivity.cropString(((SearchResult)listaJobSearch.get(k)).getCitiesAsString()));
				b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, ((SearchResult)listaJobSearch.get(k)).getCareerLevelsAsString());
				b.putString(FirebaseAnalytics.Param.ITEM_BRAND, ((SearchResult)listaJobSearch.get(k)).company.getName());

				b.putString(FirebaseAnalytics.Param.PRICE, "0");
				b.putString(FirebaseAnalytics.Param.CURRENCY, "0");
				// page is added as an item offset, not multiplied: with page 20, the third item (k
				// = 2) gets index 2 + 1 + 20 = 23, giving 1-based positions across pages.
				b.putLong(FirebaseAnalytics.Param.INDEX, k+1+page);
			}
			else
			if (orderType.equals("saved")){
				b.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(((SavedJobsResult)listaJobSearch.get(k)).id));
				b.putString(FirebaseAnalytics.Param.ITEM_NAME, ((SavedJobsResult)listaJobSearch.get(k)).titlu);
				b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mainActivity.cropString(((SavedJobsResult)listaJobSearch.get(k)).getCitiesAsString()));
				b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, ((SavedJobsResult)listaJobSearch.get(k)).getCareerAsString());
				b.putString(FirebaseAnalytics.Param.ITEM_BRAND, ((SavedJobsResult)listaJobSearch.get(k)).companie);

				b.putString(FirebaseAnalytics.Param.PRICE, "0");
				b.putString(FirebaseAnalytics.Param.CURRENCY, "0");
				b.putLong(FirebaseAnalytics.Param.INDEX, k+1+page);
			}

			String itemId = b.getString(FirebaseAnalytics.Param.ITEM_ID);
			String itemName = b.getString(FirebaseAnalytics.Param.ITEM_NAME);
			String itemCategory = b.getString(FirebaseAnalytics.Param.ITEM_CATEGORY);
			String itemVariant = b.getString(FirebaseAnalytics.Param.ITEM_VARIANT);
			String itemBrand = b.getString(FirebaseAnalytics.Param.ITEM_BRAND);

			String price = b.getString(FirebaseAnalytics.Param.PRICE);
			String currency = b.getString(FirebaseAnalytics.Param.CURRENCY);
			long index = b.getLong(FirebaseAnalytics.Param.INDEX);

			impressions.add(b);
		}


		Bundle params = new Bundle();
		// All impressions go out in a single event as a parcelable list under ITEMS, with
		// orderType as the list name.
		params.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, impressions);
		params.putString(FirebaseAnalytics.Param.ITEM_LIST, orderType);

		firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, params);
	}

	/**
	 * product must be a DetaliiJobResult; the casts throw on any other type and on null.
	 */
	public static void sendProductClicksEvent(MainActivity mainActivity, Object product, String orderType, int index){

		if (firebaseAnalyticsInstance == null){
			registerAnalytics(mainActivity);
		}
		Bundle b = new Bundle();

		b.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(((DetaliiJobResult)product).id));
		b.putString(FirebaseAnalytics.Param.ITEM_NAME, ((DetaliiJobResult)product).titlu);
		b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mainActivity.cropString(((DetaliiJobResult)product).getOrase()));
		b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, ((DetaliiJobResult)product).getNivelCariera());
		b.putString(FirebaseAnalytics.Param.ITEM_BRAND, ((DetaliiJobResult)product).firma);

		b.putString(FirebaseAnalytics.Param.PRICE, "0");
		b.putString(FirebaseAnalytics.Param.CURRENCY, "0");
		// Turns the 0-based position into a 1-based one: index 0 is sent as 1.
		b.putLong(FirebaseAnalytics.Param.INDEX, index+1);

		String itemId = b.getString(FirebaseAnalytics.Param.ITEM_ID);
		String itemName = b.getString(FirebaseAnalytics.Param.ITEM_NAME);
		String itemCategory = b.getString(FirebaseAnalytics.Param.ITEM_CATEGORY);
		String itemVariant = b.getString(FirebaseAnalytics.Param.ITEM_VARIANT);
		String itemBrand = b.getString(FirebaseAnalytics.Param.ITEM_BRAND);

		String price = b.getString(FirebaseAnalytics.Param.PRICE);
		String currency = b.getString(FirebaseAnalytics.Param.CURRENCY);
		long position = b.getLong(FirebaseAnalytics.Param.INDEX);

		Bundle params = new Bundle();

		// A single item is sent as a nested Bundle under ITEMS, not wrapped in a list as the
		// impressions and purchase events do.
		params.putBundle(FirebaseAnalytics.Param.ITEMS, b);
		params.putString(FirebaseAnalytics.Param.ITEM_LIST, orderType);

		firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	/**
	 * Same item mapping as the click event, but with no position and no list name, logged as
	 * VIEW_ITEM.
	 */
	public static void sendProductDetailEvent(MainActivity mainActivity, Object product){

		if (firebaseAnalyticsInstance == null){
			registerAnalytics(mainActivity);
		}
		Bundle b = new Bundle();

		b.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(((DetaliiJobResult)product).id));
		b.putString(FirebaseAnalytics.Param.ITEM_NAME, ((DetaliiJobResult)product).titlu);
		b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mainActivity.cropString(((DetaliiJobResult)product).getOrase()));
		b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, ((DetaliiJobResult)product).getNivelCariera());
		b.putString(FirebaseAnalytics.Param.ITEM_BRAND, ((DetaliiJobResult)product).firma);

		b.putString(FirebaseAnalytics.Param.PRICE, "0");
		b.putString(FirebaseAnalytics.Param.CURRENCY, "0");

		String itemId = b.getString(FirebaseAnalytics.Param.ITEM_ID);
		String itemName = b.getString(FirebaseAnalytics.Param.ITEM_NAME);
		String itemCategory = b.getString(FirebaseAnalytics.Param.ITEM_CATEGORY);
		String itemVariant = b.getString(FirebaseAnalytics.Param.ITEM_VARIANT);
		String itemBrand = b.getString(FirebaseAnalytics.Param.ITEM_BRAND);

		String price = b.getString(FirebaseAnalytics.Param.PRICE);
		String currency = b.getString(FirebaseAnalytics.Param.CURRENCY);

		Bundle params = new Bundle();

		params.putBundle(FirebaseAnalytics.Param.ITEMS, b);

		firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}

	/**
	 * productType selects the cast: "detalii" expects a DetaliiJobResult, "lista" a SearchResult.
	 * Any other value leaves the item bundle empty.
	 */
	public static void sendProductPurchasesEvent(MainActivity mainActivity, Object product, String calldata, String transactionId, String productType){

		if (firebaseAnalyticsInstance == null){
			registerAnalytics(mainActivity);
		}
		Bundle b = new Bundle();

		if (productType.equals("detalii")){
			b.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(((DetaliiJobResult)product).id));
			b.putString(FirebaseAnalytics.Param.ITEM_NAME, ((DetaliiJobResult)product).titlu);
			b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mainActivity.cropString(((DetaliiJobResult)product).getOrase()));
			b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, ((DetaliiJobResult)product).getNivelCariera());
			b.putString(FirebaseAnalytics.Param.ITEM_BRAND, ((DetaliiJobResult)product).firma);

			b.putString(FirebaseAnalytics.Param.PRICE, "0");
			b.putString(FirebaseAnalytics.Param.CURRENCY, "0");
			// Quantity is fixed at 1, since each purchase event covers exactly one job.
			b.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
		}
		else
			if (productType.equals("lista")){
				b.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(((SearchResult)product).id));
				b.putString(FirebaseAnalytics.Param.ITEM_NAME, ((SearchResult)product).title);
				b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mainActivity.cropString(((SearchResult)product).getCitiesAsString()));
				b.putString(FirebaseAnalytics.Param.ITEM_VARIANT, ((SearchResult)product).getCareerLevelsAsString());
				b.putString(FirebaseAnalytics.Param.ITEM_BRAND, ((SearchResult)product).company.getName());

				b.putString(FirebaseAnalytics.Param.PRICE, "0");
				b.putString(FirebaseAnalytics.Param.CURRENCY, "0");
				b.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
			}

		String itemId = b.getString(FirebaseAnalytics.Param.ITEM_ID);
		String itemName = b.getString(FirebaseAnalytics.Param.ITEM_NAME);
		String itemCategory = b.getString(FirebaseAnalytics.Param.ITEM_CATEGORY);
		String itemVariant = b.getString(FirebaseAnalytics.Param.ITEM_VARIANT);
		String itemBrand = b.getString(FirebaseAnalytics.Param.ITEM_BRAND);

		String price = b.getString(FirebaseAnalytics.Param.PRICE);
		String currency = b.getString(FirebaseAnalytics.Param.CURRENCY);
		long quantity = b.getLong(FirebaseAnalytics.Param.QUANTITY);

		ArrayList<Bundle> items = new ArrayList<Bundle>();
		items.add(b);

		Bundle params = new Bundle();

		// The single item is wrapped in a one-element list, matching the list form the impressions
		// event uses.
		params.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);

		params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
		// calldata is reported as the affiliation. Value, tax, shipping, currency and coupon are
		// all fixed "0" strings.
		params.putString(FirebaseAnalytics.Param.AFFILIATION, calldata);
		params.putString(FirebaseAnalytics.Param.VALUE, "0");
		params.putString(FirebaseAnalytics.Param.TAX, "0");
		params.putString(FirebaseAnalytics.Param.SHIPPING, "0");
		params.putString(FirebaseAnalytics.Param.CURRENCY, "0");
		params.putString(FirebaseAnalytics.Param.COUPON, "0");

		String paramTransactionId = b.getString(FirebaseAnalytics.Param.TRANSACTION_ID);
		String paramAffilation = b.getString(FirebaseAnalytics.Param.AFFILIATION);

		firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
	}
}
