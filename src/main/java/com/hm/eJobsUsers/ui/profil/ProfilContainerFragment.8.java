package com.hm.eJobsUsers.ui.profil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.cells.AbilitatiCell;
import com.hm.eJobsUsers.ui.profil.cells.AlteInfoCell;
import com.hm.eJobsUsers.ui.profil.cells.BaseCell;
import com.hm.eJobsUsers.ui.profil.cells.EducatieCell;
import com.hm.eJobsUsers.ui.profil.cells.ExperientaCell;
import com.hm.eJobsUsers.ui.profil.cells.LimbaCell;
import com.hm.eJobsUsers.ui.profil.cells.ObiectivCell;
import com.hm.eJobsUsers.ui.profil.cells.ObiectivCellSmall;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent,
		DialogClickListener, DatePickerFragment.DateSelectedListener {
	private int current_poz = -1;
	private boolean fakeAV = true;
	CvResult cv_ro = null;
	CvResult cv_en = null;

	TextView txtTemp;
	TextView txtCvRo;
	TextView txtCvEn;
	TextView tx_3;
	TextView tx_4;
	TextView tx_5;
	ImageView imgProfilePicture;

	ImageView sqr_image;
	ImageView sqr_circle;
	ImageView imageView4;

	View top;
	View header;
	View btns_cont;
	View bt_v;
	View headerAplicari;
	View headerInterviuri;
	int headerAplicariMarginTop = 0;
	int headerAplicariMarginHuge = 0;

	ImageView backGroundParalax;
	LinearLayout parent_ro;
	LinearLayout layout_parent_criterii_ro;
	RelativeLayout rootView;
	mySurfaceView surface;

	private int TOP_MAX_DP = (int) config.convertDpToPixel(45);
	private int MIDDLE_MAX_DP = (int) config.convertDpToPixel(75);
	private int PX_BTV = (int) config.convertDpToPixel(75);
	public float currentIdx = 0;

	int percent_ro = -1;
	int percent_en = -1;

	public static int MIN_SIZE_DP;
	public static int MIN_SIZE_DP_2;
	public static int MAX_SIZE_DP;

	public boolean shouldOpenEngleza;

	public void executeHeaderTestChange(double pozIdx) {
		float aplha = 0;
		float maxUltra = 0f;
		int bttv = 0;
		int visi = View.VISIBLE;
		int myModif = 0;
		if (pozIdx < 0) {
			pozIdx = 0;
		}
		txtTemp.setText(pozIdx + ".f");
		currentIdx = (float) pozIdx;
		// Tabs 189, 413 and 675 collapse fully and hide the buttons. Tabs 13 and 14 stop at 0.75
		// so the buttons row stays visible. For any other current_poz, maxUltra stays 0, so pozIdx
		// is clamped to 0 and the header stays fully expanded.
		switch (current_poz) {
			case 189:
			case 413:
			case 675:
				myModif = MIN_SIZE_DP_2;
				// Alpha is computed from the unclamped pozIdx, before the maxUltra clamp below.
				aplha = (float) (1 * pozIdx);
				maxUltra = 1.0f;
				visi = View.GONE;
				break;
			case 14:
			case 13:
				myModif = MIN_SIZE_DP;
				maxUltra = 0.75f;
				aplha = (float) (1.9f * pozIdx);
				bttv = PX_BTV;
				visi = View.VISIBLE;
				break;
		}
		// From here on, every size uses the clamped pozIdx. For tabs 13 and 14 at the 0.75 cap,
		// the header keeps a quarter of the range above MIN_SIZE_DP.
		if (pozIdx > maxUltra) {
			pozIdx = maxUltra;
		}

		RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) header.getLayoutParams();
		// Header height moves linearly from MAX_SIZE_DP at pozIdx 0 down to myModif at pozIdx 1.
		// For example, with MAX_SIZE_DP 200, myModif 50 and pozIdx 0.4, the height is 50 + 150 *
		// 0.6 = 140.
		vlp.height = (int) (myModif + (MAX_SIZE_DP - myModif) * (1.0 - pozIdx));
		header.setLayoutParams(vlp);

		vlp = (RelativeLayout.LayoutParams) sqr_image.getLayoutParams();
		int asd = (int) (0 + (MIDDLE_MAX_DP * (1 - pozIdx)));
		vlp.height = vlp.width = asd;

		sqr_image.setLayoutParams(vlp);
		vlp = (RelativeLayout.LayoutParams) sqr_circle.getLayoutParams();
		vlp.height = vlp.width = asd;

		sqr_circle.setLayoutParams(vlp);

		vlp = (RelativeLayout.LayoutParams) top.getLayoutParams();
		vlp.height = (int) (0 + (TOP_MAX_DP * (1 - pozIdx)));
		top.setLayoutParams(vlp);
		// The background alpha is only updated when two-decimal rounding does not lower pozIdx.
		if (precitionTest(pozIdx)) {
			backGroundParalax.setAlpha(aplha);
		}
		// Below half collapse, the labels sit over the expanded picture and are drawn white. Past
		// half they are drawn black, and the label of the current tab is highlighted orange.
		if (pozIdx < 0.5) {
			txtCvRo.setTextColor(Color.parseColor("#ffffff"));
			txtCvEn.setTextColor(Color.parseColor("#ffffff"));
			tx_3.setTextColor(Color.parseColor("#ffffff"));
			tx_4.setTextColor(Color.parseColor("#ffffff"));
			tx_5.setTextColor(Color.parseColor("#ffffff"));
			imageView4.setVisibility(View.VISIBLE);
		} else {
			txtCvRo.setTextColor(Color.parseColor("#000000"));
			txtCvEn.setTextColor(Color.parseColor("#000000"));
			tx_3.setTextColor(Color.parseColor("#000000"));
			tx_4.setTextColor(Color.parseColor("#000000"));
			tx_5.setTextColor(Color.parseColor("#000000"));
			imageView4.setVisibility(View.GONE);

			switch (current_poz) {
				case 13:
					txtCvEn.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 14:
					txtCvRo.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 189:
					tx_3.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 413:
					tx_4.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 675:
					tx_5.setTextColor(Color.parseColor("#ff5500"));
					break;
			}
		}
		btns_cont.setVisibility(visi);
		vlp = (RelativeLayout.LayoutParams) header.getLayoutParams();
		LinearLayout.LayoutParams vlp2 = (LinearLayout.LayoutParams) bt_v.getLayoutParams();
		// bt_v grows with pozIdx up to PX_BTV, and only for tabs 13 and 14, where bttv is set.
		if (bttv * pozIdx != 0 || (vlp.height != 0)) {
			vlp2.height = (int) (bttv * pozIdx);
		}
		// Both headers are moved between headerAplicariMarginHuge at pozIdx 0 and
		// headerAplicariMarginTop at pozIdx 1. Hidden or null headers are left alone.
		if (headerAplicari != null && headerAplicari.getVisibility() == View.VISIBLE) {
			headerAplicari.setY((float) (headerAplicariMarginTop + (headerAplicariMarginHuge - headerAplicariMarginTop) * (1.0 - pozIdx)));
		}
		if (headerInterviuri != null && headerInterviuri.getVisibility() == View.VISIBLE) {
			headerInterviuri.setY((float) (headerAplicariMarginTop + (headerAplicariMarginHuge - headerAplicariMarginTop) * (1.0 - pozIdx)));
		}
	}

	// false when rounding to two decimals gives a smaller value
	boolean precitionTest(double num) {
		boolean ret = true;
		double initial = num;
		try {
			DecimalFormat df = new DecimalFormat("#.##");
			num = Float.parseFloat(df.format(num));
			if (initial > num) {
				ret = false;
			}
		} catch (Exception ex) {

		}

		return ret;
	}

	/**
	 * Maps 0..1 to a gray level after rounding to two decimals. For example, 0.5 gives
	 * round(127.5) = 128 = "80", so the result is "#808080". Single hex digits are zero-padded.
	 */
	private String getRRGGBB_Grayscale(double value) {
		if (value == 0) {
			return "#000000";
		}
		String hex = Integer.toHexString((int) Math.round(Math.round(value * 100.0) / 100.0 * 255.0)).toUpperCase();
		if (hex.length() == 1) {
			hex = "0" + hex;
		}
		return "#" + hex + hex + hex;
	}

	public static class EasyApplyDataResponse extends BaseResponse {
		public EasyApplyDataResult results;
	}

	protected class RequestEasyApplyDataNoExperience extends RequestObject {
		NoExperince input;
		String method;
	}

	private void drawPercentCircle(CvResult cv) {
		if (cv == null) {
			return;
		}
		Animation a = drawProcentAnimated((float) cv.percentcv);
		rootView.startAnimation(a);
	}

	/**
	 * Both cv_ro and cv_en must be non-null here. Only the percent circle checks for null; the
	 * percent reads below do not.
	 */
	private void initCVsInterface() {
		showLoading();
		surface.setVisibility(View.VISIBLE);
		if (shouldOpenEngleza) {
			drawPercentCircle(cv_en);
		} else {
			drawPercentCircle(cv_ro);
		}
		percent_ro = cv_ro.percentcv;
		percent_en = cv_en.percentcv;
		// The global keeps the higher of the two CV percentages.
		if (percent_ro > percent_en) {
			gs.max_cv_percent = percent_ro;
		} else {
			gs.max_cv_percent = percent_en;
		}
		Random rand = new Random();
		// The random number is appended to the picture URL so each load uses a different URL.
		int randnum = rand.nextInt() % 991 + 10;
		// A placeholder avatar is shown first. It is replaced only if the download returns a
		// bitmap.
		Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.user73);
		Bitmap dest = config.GetBitmapClippedCircle(source);
		sqr_image.setImageBitmap(dest);
		imgProfilePicture.setImageBitmap(source);
		sqr_image.setVisibility(View.VISIBLE);
		// fakeAV stays true while the placeholder is shown and turns false once a real picture
		// arrives.
		fakeAV = true;

		if (cv_ro.imgurl != null) {
			cv_ro.imgurl += "?rand=" + randnum;
			ImageRequest ir = new ImageRequest(cv_ro.imgurl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}
					Bitmap dest = config.GetBitmapClippedCircle(bitmap);
					sqr_image.setVisibility(View.VISIBLE);
					sqr_image.setImageBitmap(dest);
					imgProfilePicture.setImageBitmap(bitmap);
					fakeAV = false;
				}
			}, 0, 0, null, null);

			requestQueue.add(ir);
		}
		initCVRomana();
		initCVEngleza();
	}

	/**
	 * Marks the profile as having no professional experience and then refreshes both CVs on
	 * success.
	 */
	private void sendEasyApplyData(final String lang) {
		url = getResources().getString(R.string.EASY_APPLY_DATA);
		RequestEasyApplyDataNoExperience requestEasyApplyData = new RequestEasyApplyDataNoExperience();
		requestEasyApplyData.method = "professionalExperience";
		requestEasyApplyData.input = new NoExperince();
		requestEasyApplyData.input.setNoExperience(1);
		mParams = new HashMap<String, String>();
		mParams.put("json", requestEasyApplyData.toString());
		Log.d("Service URL:", url);
		showLoading();
		GsonRequest<EasyApplyDataResponse> myReq = new GsonRequest<EasyApplyDataResponse>(Request.Method.POST, url,
				EasyApplyDataResponse.class, null, mParams, onResponseEasyApplyData(lang), this);

		myReq.setShouldCache(true);
		// The request gets one retry with a backoff multiplier of 1.
		myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1f));
		requestQueue.add(myReq);
	}

	private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData(final String lang) {
		return new Response.Listener<EasyApplyDataResponse>() {
			@Override
			public void onResponse(EasyApplyDataResponse response) {
				// The running flag is cleared before the isAdded check, so a response arriving
				// after the fragment is detached still releases it.
				requestRunning = false;
				if (!isAdded()) {
					Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
					return;
				}

				// status_code must be numeric, or parseInt throws.
				if (Integer.parseInt(response.status_code) == 200) {

					// The no-experience flag counts for both languages, so both percentages move
					// by the same 28 points, in the CV objects and in the cached percent fields.
					cv_ro.percentcv += 28;
					cv_en.percentcv += 28;
					percent_ro += 28;
					percent_en += 28;
					if (lang.equalsIgnoreCase("ro")) {
						changeTextLanguage(1, percent_ro, gs.cv.last_update_cv_ro);
					} else {
						changeTextLanguage(2, percent_en, gs.cv.last_update_cv_en);
					}

					// A non-null noExperience makes the experience cell show status 1 instead of
					// offering the no-experience action again.
					if (cv_ro.experienta == null || cv_ro.experienta.length == 0)
						cv_ro.noExperience = new NoExperince();

					if (cv_en.experienta == null || cv_en.experienta.length == 0)
						cv_en.noExperience = new NoExperince();

					initCVRomana();
					initCVEngleza();
				} else {
					hideLoading();
					Log.i("Service response status", response.status_code + " " + response.status_message);
					AlertMaster.addToAlertQueue(response.status_message);
				}
			}
		};
	}

	/**
	 * Rebuilds the Romanian CV from scratch. Views are removed first so repeated calls do not
	 * stack duplicate cells.
	 */
	private void initCVRomana() {
		showLoading();
		parent_ro.removeAllViews();
		layout_parent_criterii_ro.removeAllViews();
		// Defaults keep the later length checks from throwing. experienta and educatie get no
		// default and must be non-null.
		if (cv_ro.limbicunoscute == null) {
			cv_ro.limbicunoscute = new CvResult.Limba[0];
		}
		if (cv_ro.cunostintepc == null) {
			cv_ro.cunostintepc = "";
		}
		BaseCell ch1 = new BaseCell(config.context, 1110, baseCellListeners);
		ch1.setTitle("CRITERIILE JOBULUI DORIT");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_obiectiv);
		ch1.setSecondImageId(R.drawable.n_edit);
		ch1.hideTopBar = true;
		layout_parent_criterii_ro.addView(ch1.getView());

		ObiectivCell ch2 = new ObiectivCell(config.context, 111, baseCellListeners);
		ch2.setLimba("ro");
		ch2.setObiectiv(cv_ro.obiectiv);
		ch2.setNivelCariera(cv_ro.getNivelCarieraArr());
		ch2.setNivelStudii(cv_ro.getNivelStudiiArr("ro"));
		// Missing salary becomes value "0" and currency "1". A value of "0" is shown as
		// unspecified instead of an amount.
		if (cv_ro.salariu_valoare == null) {
			cv_ro.salariu_valoare = "0";
		}
		if (cv_ro.salariu_moneda == null) {
			cv_ro.salariu_moneda = "1";
		}
		if (cv_ro.salariu_valoare.equalsIgnoreCase("0")) {
			ch2.setSalariu("Nespecificat");
		} else {
			ch2.setSalariu(cv_ro.salariu_valoare + " " + getCurencyBasedOnid(cv_ro.salariu_moneda));
		}
		ch2.setOrase(cv_ro.getOraseArr());
		ch2.setParioada(cv_ro.getTipJobsArr("ro"));
		ch2.setIndustrii(cv_ro.getIndustriiArr("ro"));
		ch2.setDepartamente(cv_ro.getDepartamenteArr("ro"));
		ch2.setDisponibil(cv_ro.getDisponibilFormatted("ro"));
		layout_parent_criterii_ro.addView(ch2.getView());

		ch1 = new BaseCell(config.context, 111034, baseCellListeners);
		ch1.setTitle("DESPRE MINE");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_obiectiv);
		ch1.setSecondImageId(R.drawable.n_edit);
		ch1.hideTopBar = true;
		parent_ro.addView(ch1.getView());

		ObiectivCellSmall ch2s = new ObiectivCellSmall(config.context, 11134, baseCellListeners);
		ch2s.setLimba("ro");
		ch2s.setObiectiv(cv_ro.obiectiv);
		parent_ro.addView(ch2s.getView());

		ch1 = new BaseCell(config.context, 1120, baseCellListeners);
		ch1.setTitle("Experien\u021b\u0103");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_experienta);
		ch1.setSecondImageId(R.drawable.n_plus);
		parent_ro.addView(ch1.getView());

		// With no experience entries, a single empty cell is shown. It either offers the
		// no-experience action (status 2) or shows it as already set (status 1).
		if (cv_ro.experienta.length == 0) {
			ExperientaCell ch3 = new ExperientaCell(config.context, 112, baseCellListeners);
			ch3.setExp(null);
			ch3.setLimba("ro");
			ch3.setContext(getActivity());
			if (cv_ro.noExperience == null) {
				ch3.setExperienceStatus(2);
				// The listener sends the flag for "ro"; the response handler refreshes both
				// languages.
				ch3.setListener(new ObjectListener() {

					@Override
					public void sendObject(Object data) {
						sendEasyApplyData("ro");
					}
				});
			} else {
				ch3.setExperienceStatus(1);
			}
			parent_ro.addView(ch3.getView());
		} else {
			for (Experienta experienta : cv_ro.experienta) {
				ExperientaCell ch3 = new ExperientaCell(config.context, 112, baseCellListeners);
				ch3.setExp(experienta);
				ch3.setLimba("ro");
				parent_ro.addView(ch3.getView());
			}
		}

		ch1 = new BaseCell(config.context, 1130, baseCellListeners);
		ch1.setTitle("Educa\u021bie");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_educatie);
		ch1.setSecondImageId(R.drawable.n_plus);
		parent_ro.addView(ch1.getView());
		if (cv_ro.educatie.length != 0) {
			for (Educatie educatie : cv_ro.educatie) {
				EducatieCell ch4 = new EducatieCell(config.context, 113, baseCellListeners);
				ch4.setEdu(educatie);
				ch4.setLimba("ro");
				parent_ro.addView(ch4.getView());
			}
		}

		ch1 = new BaseCell(config.context, 1140, baseCellListeners);
		ch1.setTitle("Limbi vorbite");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_limbi);
		ch1.setSecondImageId(R.drawable.n_edit);
		parent_ro.addView(ch1.getView());

		if (cv_ro.limbicunoscute.length != 0) {
			for (CvResult.Limba limba : cv_ro.limbicunoscute) {
				LimbaCell ch5 = new LimbaCell(config.context, 114, baseCellListeners);
				ch5.setLimbaBaza("ro");
				ch5.setLimba(limba);
				parent_ro.addView(ch5.getView());
			}
		}

		ch1 = new BaseCell(config.context, 1150, baseCellListeners);
		ch1.setTitle("Abilita\u021bi");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_abilitati);
		ch1.setSecondImageId(R.drawable.n_edit);
		parent_ro.addView(ch1.getView());

		if (cv_ro.cunostintepc.length() != 0) {
			AbilitatiCell ch6 = new AbilitatiCell(config.context, 115, baseCellListeners);
			ch6.setTitle("Abilita\u021bi Generale");
			ch6.setItems(getUniqueStringsList(cv_ro.cunostintepc));
			parent_ro.addView(ch6.getView());
		}

		// abilitati is replaced by the keys of aptitudiniExp, in that map's iteration order.
		if (cv_ro.aptitudiniExp != null) {
			Set<String> keys = cv_ro.aptitudiniExp.keySet();
			cv_ro.abilitati = new String[keys.size()];
			int k = 0;
			for (String key : keys) {
				cv_ro.abilitati[k] = key;
				k++;
			}
		}

		if (cv_ro.abilitati == null || cv_ro.abilitati.length != 0) {
			AbilitatiCell ch7 = new AbilitatiCell(config.context, 115, baseCellListeners);
			ch7.setTitle("Abilita\u021bi Tehnice");
			ch7.setItems(cv_ro.abilitati);
			parent_ro.addView(ch7.getView());
		}

		cv_ro.getDetalii();

		ch1 = new BaseCell(config.context, 1160, baseCellListeners);
		ch1.setTitle("Alte Informa\u021bii");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_alte_info);
		ch1.setSecondImageId(R.drawable.n_edit);
		parent_ro.addView(ch1.getView());

		CvListOtherInfo a = CvListOtherInfo.create(5, 20, "Premii si distinctii");
		a.setInfo(cv_ro.getDetalii());
		a.permisFormatat = cv_ro.permisc;
		a.dataPermis = cv_ro.datapermis;
		AlteInfoCell ch7 = new AlteInfoCell(config.context, 116, baseCellListeners);
		ch7.setLimba("ro");
		ch7.setInfo(a);
		parent_ro.addView(ch7.getView());
	}

	/**
	 * Splits on commas without trimming, so " a" and "a" count as different items. Empty input
	 * returns an empty array without splitting.
	 */
	private String[] getUniqueStringsList(String cunostintepc) {
		int length = cunostintepc.length();
		if (length == 0) {
			return new String[]{};
		}
		String[] split = cunostintepc.split(",");
		List<String> duplicateRemove = duplicateRemove(split);
		String[] rr = new String[duplicateRemove.size()];
		int k = 0;
		for (String string : duplicateRemove) {
			rr[k] = string;
			k++;
		}
		return rr;
	}
}
