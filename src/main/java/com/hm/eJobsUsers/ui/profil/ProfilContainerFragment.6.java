package com.hm.eJobsUsers.ui.profil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {

	RelativeLayout rootView;
	
	View headerInterviuri;
	
	int title = R.string.title_cv_ro;
	staticData sData;
	int APLICARI_MARGIN_TOP_DP = 45;
	int APLICARI_MARGIN_HUGE_DP = 300;
	int headerAplicariMarginTop = 0;
	int headerAplicariMarginHuge = 0;

	private ImageLoader mImageLoader;

	private class DoFavoriteRequest extends RequestObject{
		String anuntid;
	}

	private void initInterviuViews() {
		// The header is created, added to rootView and measured in pixels only once. Later calls
		// only rebind the selector listeners below.
		if(headerInterviuri==null){
			headerInterviuri = getHeaderInterviu();
			hideInterviuHeader();
	        // Converted after creation because both margins are needed in pixels for setY below.
	        headerAplicariMarginTop = (int) config.convertDpToPixel(APLICARI_MARGIN_TOP_DP);
	        headerAplicariMarginHuge = (int) config.convertDpToPixel(APLICARI_MARGIN_HUGE_DP);
	        
			rootView.addView(headerInterviuri);
			headerInterviuri.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
				}
			});
	        // The multiplier is 1.0, so this equals headerAplicariMarginHuge. The header starts
	        // 300dp down rather than at the 45dp top margin.
	        headerInterviuri.setY(headerAplicariMarginTop + (headerAplicariMarginHuge - headerAplicariMarginTop) * 1.0F);
		}
		final TextView txt_sel_interviu = (TextView)headerInterviuri.findViewById(R.id.selection_i);
		TextView txt_1_interviu = (TextView)headerInterviuri.findViewById(R.id.tx_1_i);
		TextView txt_2_interviu = (TextView)headerInterviuri.findViewById(R.id.tx_2_i);
		final View sel_layout = headerInterviuri.findViewById(R.id.selection_layout_i);
		// The order picker is collapsed on every call, and is reopened only by tapping the current
		// selection.
		sel_layout.setVisibility(View.GONE);
		txt_sel_interviu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sel_layout.setVisibility(View.VISIBLE);
			}
		});
		txt_1_interviu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field and performInterviuChange receive the same order code, so the stored
				// order and the requested order stay in sync.
				currentInterviuOrder = 12;
				performInterviuChange(12);
				sel_layout.setVisibility(View.GONE);
				txt_sel_interviu.setText("După dată");
				updateInterviuBasedOnType();
			}
		});
		txt_2_interviu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentInterviuOrder = 45;
				performInterviuChange(45);
				sel_layout.setVisibility(View.GONE);
				txt_sel_interviu.setText("După ultimul update");
				updateInterviuBasedOnType();
			}
		});
	};
	
	private int currentInterviuOrder = 12;

	class viewHolderNew {
		TextView title;
		TextView subtitle;
		ImageView img1;
		TextView txt1;
		ImageView img2;
		TextView txt2;
		ImageView img3;
		TextView txt3;
		TextView aplic_ext;
		TextView save_txt;
		ImageView save_img;
		View aplica_view;
		View aplica_view_ext;
		NetworkImageView imagine;
		TextView aplica_txt;
		ImageView aplicat_img;
		TextView aplicat_txt;
		TextView companie_txt;
	}

	/**
	 * Builds the older-style application cell. It has a favourite toggle and a short uppercase
	 * status label.
	 */
	private View getAplicariView(final AplicariContainer currentContainer) {
		View cell = View.inflate(config.context, R.layout.cell_aplicari, null);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToAnuntDetailFragment(currentContainer);
			}
		});
		ImageLoader mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		NetworkImageView nep = (NetworkImageView) cell.findViewById(R.id.elipsa_content);
		nep.setImageUrl(currentContainer.result.imgurl, mImageLoader);
		TextView mTitle = (TextView) cell.findViewById(R.id.title);
		mTitle.setTypeface(TypeFaces.getMyriadPro());
		mTitle.setText(currentContainer.result.companie);
		TextView mSubtitle = (TextView) cell.findViewById(R.id.subtitle);
		mSubtitle.setTypeface(TypeFaces.getOpenSansBold());
		mSubtitle.setText(currentContainer.result.titlu);
		final ImageView imgv_favorit = (ImageView) cell.findViewById(R.id.imgv_aplicari_favorit);
		View fl_favorit = cell.findViewById(R.id.btn_applications_favorite);
		fl_favorit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doFavoriteAnunt(currentContainer, imgv_favorit);
			}
		});
		// Only favorit == 1 shows the filled heart; any other value shows the outline icon.
		if (currentContainer.result.favorit == 1) {
			imgv_favorit.setImageResource(R.drawable.icon_heart_orange);
		} else {
			imgv_favorit.setImageResource(R.drawable.home_heart_orange);
		}
		TextView txt_StatusAnunt = (TextView) cell.findViewById(R.id.txt_1);
		ImageView img_StatusAnunt = (ImageView) cell.findViewById(R.id.img_1);
		// Unlisted status codes fall through and keep the layout's default text and icon. "r"
		// deliberately shares the "Vizualizat" label with "v".
		switch(currentContainer.result.status_aplicatie){
			case "n":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				txt_StatusAnunt.setText("Nevizualizat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_nevizualizat);
				break;
			case "v":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				txt_StatusAnunt.setText("Vizualizat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_nevizualizat);
				break;
			case "r":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				txt_StatusAnunt.setText("Vizualizat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_nevizualizat);
				break;
			case "a":
				txt_StatusAnunt.setTextColor(Color.argb(255, 54, 210, 105));
				txt_StatusAnunt.setText("Acceptat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_accceptat);
				break;
			case "s":
				txt_StatusAnunt.setTextColor(Color.argb(255, 242, 155, 55));
				txt_StatusAnunt.setText("In Analiza".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_inanaliza);
				break;
		}
		return cell;
	}

	/**
	 * Builds a new cell for each application. Each cell shows title, company, cities, post count,
	 * salary and a status message, with the apply and save controls hidden.
	 */
	private View getAplicariViewNew(final AplicariContainer res) {
		String text;
		// sData and mImageLoader are created lazily and then reused for every later cell.
		if (sData == null)
			sData = new staticData();

		if (mImageLoader == null) {
			mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		}

		View cellToReturn = null;
		cellToReturn = View.inflate(getContext(), R.layout.cell_job_new, null);

		viewHolderNew newViewHolder = new viewHolderNew();

		newViewHolder.imagine = (NetworkImageView) cellToReturn.findViewById(R.id.elipsa_content);
		newViewHolder.imagine.setDefaultImageResId(R.drawable.no_logo);
		newViewHolder.title = (TextView) cellToReturn.findViewById(R.id.title);
		newViewHolder.subtitle = (TextView) cellToReturn.findViewById(R.id.subtitle);
		newViewHolder.img1 = (ImageView) cellToReturn.findViewById(R.id.img_1);
		newViewHolder.txt1 = (TextView) cellToReturn.findViewById(R.id.txt_1);
		newViewHolder.img2 = (ImageView) cellToReturn.findViewById(R.id.img_2);
		newViewHolder.txt2 = (TextView) cellToReturn.findViewById(R.id.txt_2);
		newViewHolder.img3 = (ImageView) cellToReturn.findViewById(R.id.img_3);
		newViewHolder.txt3 = (TextView) cellToReturn.findViewById(R.id.txt_3);
		newViewHolder.aplic_ext = (TextView) cellToReturn.findViewById(R.id.aplic_e);
		newViewHolder.save_img = (ImageView) cellToReturn.findViewById(R.id.save_img);
		newViewHolder.save_txt = (TextView) cellToReturn.findViewById(R.id.save);
		newViewHolder.aplica_view = cellToReturn.findViewById(R.id.ll_aplica);
		newViewHolder.aplica_view_ext = cellToReturn.findViewById(R.id.ll_ext);
		newViewHolder.aplica_txt = (TextView) cellToReturn.findViewById(R.id.aplica_t);
		newViewHolder.aplicat_img = (ImageView) cellToReturn.findViewById(R.id.aplica_img);
		newViewHolder.aplicat_txt = (TextView) cellToReturn.findViewById(R.id.applied);
		newViewHolder.title.setTypeface(TypeFaces.getOpenSansBold());
		newViewHolder.subtitle.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.txt1.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.txt2.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.txt3.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.aplic_ext.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.save_txt.setTypeface(TypeFaces.getOpenSans());
		newViewHolder.aplicat_txt.setTypeface(TypeFaces.getOpenSans());
		newViewHolder.aplica_txt.setTypeface(TypeFaces.getMontSerratBold());

		final TextView txt_StatusAnunt = (TextView) cellToReturn.findViewById(R.id.txt_11);
		final ImageView img_StatusAnunt = (ImageView) cellToReturn.findViewById(R.id.img_11);
		// A status other than n, v, r, a or s leaves the status text and icon as inflated from the
		// layout. "r" and "s" render the same as "v".
		switch(res.result.status_aplicatie){
			case "n":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				text = "Angajatorul nu ți-a vizualizat CV-ul.";
				Spannable spanText = new SpannableString(text);
				// The bold span ends at length - (length - 37), which is always 37. That is the
				// full length of this message, so the whole sentence is bold. If the text changes,
				// the constant must change with it, or setSpan gets an end past the text.
				spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText.length() - (text.length() - 37), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageBitmap(null);
				break;
			case "v":
				txt_StatusAnunt.setTextColor(Color.parseColor("#ff5500"));
				text = "         Angajatorul ți-a vizualizat CV-ul.";
				Spannable spanText2 = new SpannableString(text);
				// Same pattern: 9 leading spaces plus 34 characters of text is 43, so the whole
				// string is bold. Keep the 43 in step with the literal, leading spaces included.
				spanText2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText2.length() - (text.length() - 43), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText2, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.eyr);
				break;
			case "r":
				txt_StatusAnunt.setTextColor(Color.parseColor("#ff5500"));
				text = "         Angajatorul ți-a vizualizat CV-ul.";
				Spannable spanText3 = new SpannableString(text);
				spanText3.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText3.length() - (text.length() - 43), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText3, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.eyr);
				break;
			case "a":
				txt_StatusAnunt.setTextColor(Color.parseColor("#61B601"));
				text = "        Angajatorul ți-a evaluat CV-ul ca fiind potrivit pentru job. " +
						"Ai șanse mari să fii invitat la interviu!";
				Spannable spanText4 = new SpannableString(text);
				// 69 is the length of the 8 leading spaces plus the first sentence and its
				// trailing space. The second sentence, from index 69 to the end, is drawn grey.
				spanText4.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9B")), 69, spanText4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// This evaluates to 69, so only the leading spaces and the first sentence are
				// bold. Both spans break if either sentence or the indent is edited.
				spanText4.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText4.length() - (text.length() - 69), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText4, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.ok_aplicari);
				break;
			case "s":
				txt_StatusAnunt.setTextColor(Color.parseColor("#ff5500"));
				text = "         Angajatorul ți-a vizualizat CV-ul.";
				Spannable spanText5 = new SpannableString(text);
				spanText5.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText5.length() - (text.length() - 43), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText5, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.eyr);
				break;
		}
		cellToReturn.setTag(newViewHolder);
		cellToReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToAnuntDetailFragment(res);
			}
		});
		cellToReturn.findViewById(R.id.ll_11).setVisibility(View.VISIBLE);
		ImageView imgV = (ImageView) cellToReturn.findViewById(R.id.img_a);
		imgV.setVisibility(View.GONE);
		// The tag holds the same holder set above, so this reads back the same object.
		newViewHolder = (viewHolderNew)cellToReturn.getTag();
		newViewHolder.img1.setVisibility(View.GONE);
		newViewHolder.txt1.setVisibility(View.GONE);
		newViewHolder.txt2.setText("");
		newViewHolder.imagine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Tapping the logo opens the company page unless the company name is
					// "confidential". Any exception during navigation is printed and the tap does
					// nothing.
					if(!res.result.companie.equalsIgnoreCase("confidential")) {
						CompanieFragment companieFragment = new CompanieFragment();
						companieFragment.id = "" + res.result.cid;
						FragmentTransaction ft = (GlobalSingleton.context).getSupportFragmentManager().beginTransaction();
						ft.add(R.id.container, companieFragment);
						ft.addToBackStack("");
						ft.commitAllowingStateLoss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (res.result.orase_lucru != null) {
			if (res.result.orase_lucru.length > 0) {
				// Ten or more cities are summarised as "toate orașele" instead of being looked up
				// one by one.
				if (res.result.orase_lucru.length >= 10) {
					newViewHolder.txt2.setText("toate orașele");
					newViewHolder.txt2.setVisibility(View.VISIBLE);
				} else {
					// For example, one city shows "A"; two show "A, B"; four show "A si alte 3
					// orase". Only the first one or two ids are resolved through sData.
					String st = sData.getContainerBasedOnid(sData.getOrase(), "" + res.result.orase_lucru[0])
							.numeRo;
					int no = res.result.orase_lucru.length - 1;
					if (no > 0) {
						if (no == 1)
							st = st + ", " +
									sData.getContainerBasedOnid(sData.getOrase(), "" + res.result.orase_lucru[1]).numeRo;
						else
							st = st + " si alte " + no + " orase";
					}
					newViewHolder.txt2.setText(st);
					newViewHolder.txt2.setVisibility(View.VISIBLE);
				}
			} else {
				// A null or empty city list hides both the icon and the text, so the row takes no
				// space.
				newViewHolder.img2.setVisibility(View.GONE);
				newViewHolder.txt2.setVisibility(View.GONE);
			}
		} else {
			newViewHolder.img2.setVisibility(View.GONE);
			newViewHolder.txt2.setVisibility(View.GONE);
		}
		newViewHolder.aplic_ext.setVisibility(View.INVISIBLE);
		newViewHolder.subtitle.setText(res.result.companie);
		newViewHolder.title.setText(res.result.titlu);
		newViewHolder.aplica_view_ext.setVisibility(View.GONE);
		newViewHolder.aplica_view.setVisibility(View.GONE);
		newViewHolder.aplicat_img.setVisibility(View.GONE);
		newViewHolder.aplicat_txt.setVisibility(View.GONE);
		// Exactly one post hides the count. Any other value, including 0, is shown, with "posturi"
		// used only when it is greater than 1.
		if (res.result.posturi == 1) {
			newViewHolder.img3.setVisibility(View.GONE);
			newViewHolder.txt3.setVisibility(View.GONE);
		} else {
			newViewHolder.img3.setVisibility(View.VISIBLE);
			newViewHolder.txt3.setVisibility(View.VISIBLE);
			newViewHolder.txt3.setText("" + res.result.posturi
					+ ((Integer.parseInt("" + res.result.posturi) > 1) ? " posturi" : " post"));
		}

		newViewHolder.imagine.setImageUrl(res.result.imgurl, mImageLoader);

		newViewHolder.save_img.setVisibility(View.GONE);
		newViewHolder.save_txt.setVisibility(View.GONE);

		View height = cellToReturn.findViewById(R.id.parent_4);
		if (res.result.salariu != null) {
			// An empty salary, or one of these placeholder phrases (compared case-insensitively),
			// counts as not given and hides the salary row.
			if (res.result.salariu.length() == 0 ||
					res.result.salariu.equalsIgnoreCase("unspecified") ||
					res.result.salariu.equalsIgnoreCase("nespecificat") ||
					res.result.salariu.equalsIgnoreCase("Negociat in urma interviului") ||
					res.result.salariu.equalsIgnoreCase("Se va negocia in urma interviului")) {
				height.setVisibility(View.GONE);
			} else {
				TextView txt4 = (TextView) cellToReturn.findViewById(R.id.txt_4);
				txt4.setText(res.result.salariu);
				height.setVisibility(View.VISIBLE);
			}
		} else {
			height.setVisibility(View.GONE);
		}
		return cellToReturn;
	}

	/**
	 * Opens the job detail screen in simple layout. It passes the logo currently shown in the
	 * container's view so the detail screen can display it without waiting for a download.
	 */
	private void goToAnuntDetailFragment(AplicariContainer currentContainer) {
		try {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			JobDetailFragment jobDetail = new JobDetailFragment();
			jobDetail.simpleLayout = true;
			Bundle args = new Bundle();
			args.putString("job_id", "" + currentContainer.result.id);
			args.putBoolean("isFavorit", false);
			jobDetail.extAplicat = 1;
			jobDetail.setArguments(args);
			jobDetail.setParent(this);
			jobDetail.company_id = currentContainer.result.companie;


			jobDetail.parent = this;
			com.android.volley.toolbox.NetworkImageView nip = (com.android.volley.toolbox.NetworkImageView)
					currentContainer.view.findViewById(R.id.elipsa_content);
			Bitmap bitmap = null;
			// The bitmap stays null if the view has no logo view or nothing has loaded into it
			// yet.
			if (nip != null) {
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) nip.getDrawable());
				if (bitmapDrawable != null) {
					bitmap = bitmapDrawable.getBitmap();
				}
			}
			jobDetail.temp_image = bitmap;
			jobDetail.temp_name = currentContainer.result.titlu;
			jobDetail.temp_title = currentContainer.result.companie;

			ft.add(R.id.container, jobDetail);
			ft.addToBackStack("");
			// commitAllowingStateLoss lets the transaction run even after the activity's state was
			// saved. An IllegalStateException still drops the navigation silently.
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Toggles the saved state of a job on the server. Signed-out users get a toast and no request
	 * is sent.
	 */
	private void doFavoriteAnunt(final AplicariContainer currentContainer, final ImageView imgv_favorit) {
		if(!gs.isLoggedIn()){
			Toast.makeText(getActivity(), "Intra in contul tau pentru a salva acest job!", Toast.LENGTH_SHORT).show();
			return;
		}

        // Only one favourite request runs at a time; taps made while one is running are ignored.
        // The flag is cleared only in onSuccess.
        if(!requestRunning) {
            requestRunning = true;
            DoFavoriteRequest req = new DoFavoriteRequest();
            req.anuntid = "" + currentContainer.result.id;
			if(currentContainer.result.favorit==0){
				// The saved-search event is sent only when adding a favourite, before the request
				// runs.
				sendnewNewSavedSearchEvent();
			}
            // The endpoint is chosen from the current state: DEL_JOB when already saved, ADD_JOB
            // otherwise. The local state flips only after the server reports success, so the icon
            // never runs ahead of the server.
            req.execute(getResources().getString(currentContainer.result.favorit == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {
                @Override
                public void onSuccess() {
                    if (currentContainer.result.favorit == 1)
                        currentContainer.result.favorit = 0;
                    else {
						// The save-job event fires only on a successful add, never on removal.
						gs.sendSaveJobEvent("yes");
                        currentContainer.result.favorit = 1;
                    }
                    requestRunning = false;
                    if (currentContainer.result.favorit == 1)
                        imgv_favorit.setImageResource(R.drawable.icon_heart_orange);
                    else
                        imgv_favorit.setImageResource(R.drawable.home_heart_orange);
                }

                @Override
                public void onFail() {
                }
            });
        }
	}

}
