/*
 * Backs the screen where the user edits the personal-data section of a CV and changes or deletes
 * the profile photo. onCreateView fills the form from the inherited cv object and wires six
 * image/label toggles that set zsex and zstate, plus the birth-date picker and the phone and
 * settings screens. A photo from the camera or gallery is cropped to a centred square, scaled to
 * 200 pixels wide, JPEG-encoded into base64_img and uploaded at once; a circular copy is then
 * shown in the avatar. save() checks the required fields and the shared valid flag, then sends a
 * CvRequest through the global rpc caller with this fragment as listener. zsex, zstate, valid,
 * base64_img and fakeAv carry state between the click handlers, the activity results and save();
 * onCreateView must have run before any of them.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baoyz.actionsheet.ActionSheet;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.ServiceCaller;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.FAP;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EditeazaDatePersonale extends BaseCvEditFragment implements DatePickerFragment.DateSelectedListener, OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery result.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;

	private EditText nume;
	private EditText prenume;
	private TextView datanastere;
	private EditText adresa;
	private EditText oras;
	private TextView email;
	private TextView telefon;
	private SegmentedGroup sex;
	private SegmentedGroup s_civila;
	private RadioGroup s_militar;
	private CheckBox permis_a;
	private CheckBox permis_b;
	private CheckBox permis_c;
	private CheckBox permis_d;
	private Button datapermis;
	private final NomenclatorResult starecivila = GlobalSingleton.getInstance().getNomenclatoare().starecivila;

	/**
	 * Codes passed to requestPermissions. This class does not match them; the follow-up step is
	 * instead placed on MainActivity.listenerRefresh.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 34;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 35;

	private ScrollView scrollview;

	/**
	 * Parallel arrays filled in onCreateView. Each index is also the view's tag: 0, 1 and 5 form
	 * the sex group and 2 to 4 form the civil-state group.
	 */
	ImageView[] imgs;
	TextView[] txts;
	/**
	 * The order of these ids fixes what each index means in click_listener, clearSex and
	 * clearState, so the two arrays must stay aligned.
	 */
	int[] imgids = { R.id.img_email, R.id.img_phone, R.id.img3, R.id.img4, R.id.img5, R.id.img21 };
	int[] txtids = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt21 };

	/**
	 * Value sent as sex in save(): barbat, femeie or nespecificat_s. onCreateView overwrites it
	 * from cv, or sets it to nespecificat when cv is null.
	 */
	int zsex = barbat;
	/**
	 * -1 means nothing was picked in this fragment. save() then keeps cv.scivila. Otherwise it
	 * holds casatorit, necasatorit or nespecificat.
	 */
	int zstate = -1;
	/**
	 * These values match cases 1, 6 and 7 of the zstate switch and the scivila checks in
	 * onCreateView.
	 */
	public static final int casatorit = 1;
	public static final int necasatorit = 6;

	private static final int SEX_MASCULIN = 124;
	private static final int SEX_FEMININ = 342;
	public static final int barbat = 1;
	public static final int femeie = 2;
	public static final int nespecificat_s = 0;
	private static final int CASATORIT = 1;
	private static final int NECASATORIT = 6;
	private static final int NESPECIFICAT = 7;

	public static final int nespecificat = 7;

	/**
	 * Base64 JPEG of the last photo chosen, or null until one is chosen. updateProfilePhotoRequest
	 * reads it, and save() also attaches it when it is set.
	 */
	private String base64_img;
	private ImageView avatar;
	/**
	 * Points to VolleySingleton's shared cache. save() empties it so images loaded earlier are
	 * fetched again.
	 */
	private LruCache<String, Bitmap> mCache;
	private ImageLoader mImageLoader;
	Uri imageUri;

	View rootView;
	private String invalid_email;
	public Bitmap picture;
	public ProfilContainerFragment parent3;
	View neconfirmat_email;
	View neconfirmat_tel;
	public boolean tel_invalid;
	/**
	 * True while the avatar shows the placeholder rather than a real photo. checkSterge uses it to
	 * hide or show the delete button.
	 */
	public boolean fakeAv = true;
	View sterge_bt;

	/**
	 * Unchecks indexes 0, 1 and 5, the three sex options, before a new one is marked.
	 */
	public void clearSex() {
		for (int i = 0; i < 2; i++) {
			imgs[i].setImageResource(R.drawable.z_unchecked);
		}
		imgs[5].setImageResource(R.drawable.z_unchecked);
	}

	/**
	 * Unchecks indexes 2, 3 and 4, the three civil-state options.
	 */
	public void clearState() {
		for (int i = 2; i < 5; i++) {
			imgs[i].setImageResource(R.drawable.z_unchecked);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// url and title are set before super.onCreate, so they are in place when the base class's
		// onCreate runs.
		this.url = getResources().getString(R.string.UPDATE_DATE_PERSONALE);
		this.title = R.string.label_cv_date_title;

		// Defaults cv_lang to "ro" so the equalsIgnoreCase call below cannot hit null. Only "en"
		// switches to the English title.
		if (gs.cv_lang == null) {
			gs.cv_lang = "ro";
		}
		if (gs.cv_lang.equalsIgnoreCase("en")) {
			title = R.string.label_cv_date_title_en;
		}

		invalid_email = getResources().getString(R.string.toast_invalid_email);

		mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

		mCache = VolleySingleton.theCache;

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void hideSterge() {
		sterge_bt.setVisibility(View.GONE);
	}

	public void showSterge() {
		sterge_bt.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the delete button in line with fakeAv. It is called after every change to the avatar.
	 */
	public void checkSterge() {
		if (fakeAv) {
			hideSterge();
		} else {
			showSterge();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cv_editeaza_datepersonale2old, container, false);

		neconfirmat_email = rootView.findViewById(R.id.neconfirmat_email);
		neconfirmat_tel = rootView.findViewById(R.id.neconfirmat_tel);

		neconfirmat_email.setVisibility(View.GONE);
		neconfirmat_tel.setVisibility(View.GONE);

		avatar = (ImageView) rootView.findViewById(R.id.img);
		// picture may already have been set by refreshBitmap; otherwise the placeholder drawable
		// is shown.
		if (picture != null) {
			avatar.setImageBitmap(picture);
		} else {
			avatar.setImageResource(R.drawable.user73);
		}

		rootView.findViewById(R.id.schimba).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				schimba();
			}
		});

		rootView.findViewById(R.id.em_action).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(new SetariFragment());
			}
		});

		// Kept in a field so hideSterge and showSterge can toggle it later.
		sterge_bt = rootView.findViewById(R.id.sterge);

		rootView.findViewById(R.id.sterge).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sterge();
			}
		});

		rootView.findViewById(R.id.sterge).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sterge();
			}
		});

		CustomScrollView scroll = (CustomScrollView) rootView.findViewById(R.id.scrollview);

		// Any scroll hides the soft keyboard of whichever view holds focus.
		scroll.setListener(new CustomScrollView.listeners() {

			@Override
			public void didScroll() {
				UIconfig.removeSoftKeyboard(rootView.findFocus());
			}
		}, this.getActivity());

		imgs = new ImageView[6];
		txts = new TextView[6];

		// Tagging each image and label with its index lets the single click_listener below tell
		// which option was tapped.
		for (int i = 0; i < 6; i++) {
			imgs[i] = (ImageView) rootView.findViewById(imgids[i]);
			txts[i] = (TextView) rootView.findViewById(txtids[i]);
			imgs[i].setTag(i);
			txts[i].setTag(i);
		}

		// When the view is rebuilt while this instance survives, zstate still holds the earlier
		// pick and its image is re-marked. On first creation it is -1 and no case matches.
		switch (zstate) {

		case 1:
			clearState();
			imgs[2].setImageResource(R.drawable.z_checked);
			break;

		case 6:
			clearState();
			imgs[3].setImageResource(R.drawable.z_checked);
			break;

		case 7:
			clearState();
			imgs[4].setImageResource(R.drawable.z_checked);
			break;
		}

		// Marks the sex from cv and syncs zsex. A value outside 0 to 2 matches no case and leaves
		// all three unchecked here.
		if (cv != null) {
			int gender = cv.sex;

			switch (gender) {
			case nespecificat_s:
				clearSex();
				zsex = nespecificat_s;
				imgs[5].setImageResource(R.drawable.z_checked);
				break;

			case barbat:
				clearSex();
				zsex = barbat;
				imgs[0].setImageResource(R.drawable.z_checked);
				break;

			case femeie:
				clearSex();
				zsex = femeie;
				imgs[1].setImageResource(R.drawable.z_checked);
				break;
			}
		}

		// Clears the tapped option's group, stores its value, then marks the tapped index.
		// Example: tapping txts[3] (tag 3) runs clearState, sets zstate to necasatorit (6) and
		// checks imgs[3].
		OnClickListener click_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch ((Integer) v.getTag()) {

				case 0:
					clearSex();
					zsex = barbat;
					break;

				case 1:
					clearSex();
					zsex = femeie;
					break;

				case 2:
					clearState();
					zstate = casatorit;
					break;

				case 3:
					clearState();
					zstate = necasatorit;
					break;

				case 4:
					clearState();
					zstate = nespecificat;
					break;

				case 5:
					clearSex();
					zsex = nespecificat_s;
					break;
				default:
					break;
				}
				imgs[(Integer) v.getTag()].setImageResource(R.drawable.z_checked);
			}
		};
		for (int i = 0; i < 6; i++) {
			imgs[i].setOnClickListener(click_listener);
			txts[i].setOnClickListener(click_listener);
		}
		// With no cv, zsex becomes nespecificat and the method returns before the text fields, the
		// save and cancel buttons and the phone handlers are wired, so those fields stay null.
		if (cv == null) {
			zsex = nespecificat;
			return rootView;
		} else {

			// Any cv.sex other than barbat or femeie marks the nespecificat_s option at index 5.
			zsex = cv.sex;

			if (cv.sex == barbat) {
				imgs[0].setImageResource(R.drawable.z_checked);
			} else if (cv.sex == femeie) {
				imgs[1].setImageResource(R.drawable.z_checked);
			} else {
				imgs[5].setImageResource(R.drawable.z_checked);
			}

			// Any scivila other than casatorit or necasatorit marks index 4. zstate is left at -1,
			// so save() keeps cv.scivila unless the user taps an option.
			if (cv.scivila == casatorit) {
				imgs[2].setImageResource(R.drawable.z_checked);
			} else if (cv.scivila == necasatorit) {
				imgs[3].setImageResource(R.drawable.z_checked);
			} else {
				imgs[4].setImageResource(R.drawable.z_checked);
			}

			nume = (EditText) rootView.findViewById(R.id.editText_cv_datepers_nume);
			nume.setText(cv.nume);
			prenume = (EditText) rootView.findViewById(R.id.editText_cv_datepers_prenume);
			prenume.setText(cv.prenume);
			datanastere = (TextView) rootView.findViewById(R.id.bt_cv_datepers_datanastere);
			datanastere.setOnClickListener(this);
			datanastere.setText(cv.datanasterii);
			adresa = (EditText) rootView.findViewById(R.id.editText_cv_datepers_adresa);
			oras = (EditText) rootView.findViewById(R.id.editText_cv_datepers_oras);
			email = (TextView) rootView.findViewById(R.id.editText_cv_datepers_email);
			telefon = (TextView) rootView.findViewById(R.id.editText_cv_datepers_telefon);
			adresa.setText(cv.adresa);
			oras.setText(cv.oras);
			email.setText(cv.email);
			telefon.setText(cv.telefon);
			scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);

		}

		rootView.findViewById(R.id.bt_save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Hides the keyboard before going back, so it does not stay open over the previous screen.
		rootView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((MainActivity) getActivity()).hideKeyboard();
				getActivity().onBackPressed();
			}
		});

		TextView tb1 = (TextView) rootView.findViewById(R.id.tb1);
		TextView tb2 = (TextView) rootView.findViewById(R.id.tb2);
		// Decides whether tb2 edits the existing number or offers to add one. It also gates the
		// unconfirmed-phone badge.
		boolean hasNr = (cv.telefon != null) && (cv.telefon.length() != 0);

		tb1.setTypeface(TypeFaces.getOpenSansBold());
		tb2.setTypeface(TypeFaces.getOpenSansBold());

		// Opens FragmentTelefon in edit mode. It passes the number now on screen and references to
		// this fragment and parent3, so that screen can reach back here.
		OnClickListener telClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTelefon fragment = new FragmentTelefon();
				fragment.parent = EditeazaDatePersonale.this;
				fragment.parent3 = parent3;
				fragment.phoneNo = EditeazaDatePersonale.this.telefon.getText().toString();
				fragment.edit = true;
				addFragment(fragment);
			}
		};

		if (hasNr) {
			tb2.setOnClickListener(telClick);
		} else {
			// With no number, the label becomes "Adaugă" and the phone screen opens without the
			// edit flag.
			tb2.setText("Adaugă");
			tb2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentTelefon fragment = new FragmentTelefon();
					fragment.parent3 = parent3;
					fragment.parent = EditeazaDatePersonale.this;
					String tel = telefon.getText().toString();
					fragment.phoneNo = tel;
					addFragment(fragment);
				}
			});
		}

		boolean hasEmail = email != null;
		if (hasEmail) {
			String oldEmail = email.getText().toString();
			hasEmail = oldEmail.length() != 0;
		}

		// The confirmation flags come from the global cv, not this fragment's cv. The email badge
		// shows whenever email_valid is not 1; the phone badge shows only when a number exists.
		boolean isEmailConf = GlobalSingleton.getInstance().cv.email_valid == 1;
		boolean isPhoneConf = GlobalSingleton.getInstance().cv.phone_confirmed == 1;
		if (!isEmailConf) {
			neconfirmat_email.setVisibility(View.VISIBLE);
		}
		if (!isPhoneConf && hasNr) {
			neconfirmat_tel.setVisibility(View.VISIBLE);
		}
		checkSterge();
		initPhone();
		return rootView;
	}

	/**
	 * Makes the whole phone row open FragmentTelefon with the current number, without setting
	 * edit.
	 */
	private void initPhone() {
		rootView.findViewById(R.id.parent_phone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTelefon fragment = new FragmentTelefon();
				fragment.parent = EditeazaDatePersonale.this;
				fragment.parent3 = parent3;
				fragment.phoneNo = EditeazaDatePersonale.this.telefon.getText().toString();
				addFragment(fragment);
			}
		});
	}

	/**
	 * Offers Camera and Galerie in an ActionSheet. Index 0 opens the camera; any other button
	 * index opens the gallery.
	 */
	public void schimba() {
		ActionSheet.createBuilder(config.context, config.context.getSupportFragmentManager()).setCancelButtonTitle("Anulează").setOtherButtonTitles("Camera", "Galerie")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						if (index == 0) {
							showCamera();
						} else {
							showGallery();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

					}
				}).show();
	}

	/**
	 * Inserts an empty MediaStore row first so the camera app writes the full-size image to
	 * imageUri. onActivityResult reads it back from that same field.
	 */
	private void startCameraIntent() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "New Picture");
		values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
		imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	/**
	 * Reads the DATA column of the first row for the URI. The file path it returns is what
	 * ExifInterface is built from in the camera branch.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Requires a camera feature. On API 23 and later it also requires both CAMERA and
	 * WRITE_EXTERNAL_STORAGE. If either is missing it requests both and installs a listenerRefresh
	 * that starts the camera when called with true.
	 */
	private void showCamera() {
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			if (android.os.Build.VERSION.SDK_INT >= 23) {

				if (ContextCompat.checkSelfPermission(gs.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

						&& ContextCompat.checkSelfPermission(gs.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					if (isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
						startCameraIntent();

					} else {

						AlertMaster.addToAlertQueue("no camera app available");

					}
				} else {

					// Both branches make the same request, so the rationale answer does not change
					// what happens.
					if (ActivityCompat.shouldShowRequestPermissionRationale(gs.context, Manifest.permission.CAMERA)) {

						ActivityCompat.requestPermissions(gs.context,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_CAMERA);

					} else {

						ActivityCompat.requestPermissions(gs.context,
								new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_CAMERA);
					}

					FragmentActivity activity = getActivity();
					if (activity instanceof MainActivity) {
						((MainActivity) activity).listenerRefresh = new RefreshListener() {

							@Override
							public void doRefresh(boolean isVisibile) {
								if (isVisibile) {
									startCameraIntent();
								}
							}
						};
					}
				}

			} else {

				if (isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
					startCameraIntent();

				} else {

					AlertMaster.addToAlertQueue("no camera app available");

				}
			}
		} else {

			AlertMaster.addToAlertQueue("no camera available");

		}
	}

	/**
	 * Follows the same pattern as showCamera, but for READ_EXTERNAL_STORAGE. With permission, or
	 * below API 23, it opens the picker at once; otherwise it defers the picker to
	 * listenerRefresh.
	 */
	private void showGallery() {

		if (android.os.Build.VERSION.SDK_INT >= 23) {

			if (ContextCompat.checkSelfPermission(gs.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(gs.context, Manifest.permission.READ_EXTERNAL_STORAGE)) {

					ActivityCompat.requestPermissions(gs.context, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

				} else {
					ActivityCompat.requestPermissions(gs.context, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

				}

				FragmentActivity activity = getActivity();
				if (activity instanceof MainActivity) {
					((MainActivity) activity).listenerRefresh = new RefreshListener() {

						@Override
						public void doRefresh(boolean isVisibile) {
							if (isVisibile) {

								Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(galleryIntent, GALLERY_REQUEST);
							}
						}
					};
				}
			} else {

				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, GALLERY_REQUEST);
			}

		} else {

			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, GALLERY_REQUEST);
		}

	}

	/**
	 * Posts an empty JSON body to deleteProfilePhoto. When JSON comes back, it restores the
	 * placeholder, sets fakeAv and hides the delete button. onFailed leaves everything unchanged.
	 */
	public void sterge() {
		showLoading();
		gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=deleteProfilePhoto", new JSONObject(), new GlobalSingleton.simpleJsonReqDelegate() {

			@Override
			public void receivedJSON(JSONObject obj) {
				hideLoading();
				avatar.setImageResource(R.drawable.user73);
				fakeAv = true;
				checkSterge();
			}

			@Override
			public void onFailed() {

			}
		});

	}

	/**
	 * Only the birth-date view is handled here. Its current text is parsed with parse3339 to
	 * pre-fill the FAP picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cv_datepers_datanastere:
			DatePickerFragment.DateObject datanasterie = DatePickerFragment.DateObject.parse3339(datanastere.getText().toString());
			FAP datePicker = new FAP(datanasterie.day, datanasterie.month, datanasterie.year);
			FAP.DateSetter dateSetter = new FAP.DateSetter() {

				@Override
				public void OnSetDateReal(int year, int monthIndex, int day) {
					// Rejects any date after today by comparing year, then month, then day.
					// Example: with today as year Y, month M, day D, picking Y, M, D+1 sets valid
					// to false, while Y, M-1, any day stays valid.
					valid = true;
					// The picker's month is zero-based, so 1 is added before comparing and
					// formatting.
					int month = monthIndex + 1;
					Calendar c = Calendar.getInstance();
					int yearMine = c.get(Calendar.YEAR);
					int monthMine = c.get(Calendar.MONTH) + 1;
					int dayMine = c.get(Calendar.DAY_OF_MONTH);

					if (year > yearMine) {
						valid = false;
					} else if (year == yearMine) {
						if (month > monthMine) {
							valid = false;
						} else if (month == monthMine) {
							if (day > dayMine) {
								valid = false;
							}
						}
					}

					if (!valid) {
						AlertMaster.addToAlertQueue("Dată invalidă!");
					}

					// Builds yyyy-MM-dd with zero padding, so month 3 and day 7 give "-03-07". The
					// text is written even when the date is invalid; save() blocks on valid
					// instead.
					StringBuilder b = new StringBuilder();
					b.append(year);
					b.append("-");
					if (month < 10) {
						b.append("0");
					}
					b.append(month);
					b.append("-");
					if (day < 10) {
						b.append("0");
					}
					b.append(day);
					datanastere.setText(b.toString());
				}
			};
			datePicker.ds = dateSetter;
			datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
			break;
		}
	}

	/**
	 * Crops the centred square. Example: 300x200 gives shortn 200 and delta 50; width is not
	 * shortn, so posX is 50 and posY is 0, giving a 200x200 crop from x=50. For 200x300, posX is 0
	 * and posY is 50.
	 */
	public Bitmap getResizedBitmap(Bitmap original) {

		int height = original.getHeight();
		int width = original.getWidth();

		int shortn = Math.min(width, height);

		int delta = (int) Math.abs((height - width) / 2f);
		int posX;
		int posY;

		int newheight = shortn;
		int newwidth = shortn;

		if (width == shortn) {
			posX = 0;
		} else {
			posX = delta;
		}

		if (posX != 0) {
			posY = 0;
		} else {
			posY = delta;
		}

		return Bitmap.createBitmap(original, posX, posY, newwidth, newheight);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("ActivityRequestCode", Integer.toString(requestCode));
		Log.i("ActivityResultCode", Integer.toString(resultCode));

		// Cancelled or failed results are ignored and leave the avatar and base64_img unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case CAMERA_REQUEST:
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);

					String realPathFromURI = getRealPathFromURI(imageUri);
					ExifInterface exif;
					exif = new ExifInterface(realPathFromURI);
					// Tag value 1 is the default when the tag is missing. EXIF orientations 6, 3
					// and 8 are turned upright by rotating 90, 180 and 270 degrees; other values
					// keep the identity matrix.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					Log.d("EXIF", "Exif: " + orientation);

					Matrix matrix = new Matrix();
					if (orientation == 6) {

						matrix.postRotate(90);
					} else if (orientation == 3) {
						matrix.postRotate(180);
					} else if (orientation == 8) {
						matrix.postRotate(270);
					}
					// rotating bitmap
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					// Centre-square crop. Example: a 4000x3000 image starts at x = 2000 - 1500 =
					// 500 and yields 3000x3000.
					if (bitmap.getWidth() >= bitmap.getHeight()) {

						bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
					} else {

						bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
					}

					int width = bitmap.getWidth();
					int height = bitmap.getHeight();

					// The image is square at this point, so scaling to 200 wide also makes it 200
					// high.
					double scale = 200.0 / width;
					Bitmap result = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 80. The Base64 flag 0 is Base64.DEFAULT.
					result.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					byte[] byte_arr = stream.toByteArray();
					base64_img = android.util.Base64.encodeToString(byte_arr, 0); // base64 img here
					// startImageRequest ignores its arguments and reads base64_img, so the field
					// has to be assigned first, as it is on the line above.
					startImageRequest(base64_img, result);
					fakeAv = false;

					checkSterge();
					// The display copy gets the circle mask. The square crop inside
					// getResizedBitmap and getCroppedBitmap changes nothing on a 200x200 image.
					bitmap = getCroppedBitmap(getResizedBitmap(result));
					avatar.setImageBitmap(bitmap);
					System.gc();

				} catch (Exception e) {
					Log.e("CAMERA-ERROR", e.getMessage());
					e.printStackTrace();
				}
				break;
			case GALLERY_REQUEST:
				try {

					// Resolves the picked image to a file path through its DATA column, then
					// decodes it with inSampleSize 2: half of each dimension, a quarter of the
					// pixels.
					Uri selectedImage = data.getData();
					String[] filePath = { MediaStore.Images.Media.DATA };
					Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePath[0]);
					String picturePath = c.getString(columnIndex);
					c.close();
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = 2;
					Bitmap bitmap2 = BitmapFactory.decodeFile(picturePath, o2);

					// A file that cannot be decoded ends handling silently, with nothing uploaded.
					if (bitmap2 == null) {
						return;
					}
					if (bitmap2.getWidth() >= bitmap2.getHeight()) {

						bitmap2 = Bitmap.createBitmap(bitmap2, bitmap2.getWidth() / 2 - bitmap2.getHeight() / 2, 0, bitmap2.getHeight(), bitmap2.getHeight());
					} else {

						bitmap2 = Bitmap.createBitmap(bitmap2, 0, bitmap2.getHeight() / 2 - bitmap2.getWidth() / 2, bitmap2.getWidth(), bitmap2.getWidth());
					}
					int width2 = bitmap2.getWidth();
					int height2 = bitmap2.getHeight();
					// The uncropped square is shown first and is replaced below by the circular
					// version.
					avatar.setImageBitmap(bitmap2);
					double scale2 = 200.0 / width2;
					Bitmap result2 = Bitmap.createScaledBitmap(bitmap2, (int) (width2 * scale2), (int) (height2 * scale2), true);

					ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
					result2.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
					byte[] byte_arr2 = stream2.toByteArray();
					base64_img = android.util.Base64.encodeToString(byte_arr2, 0); // base64 img here

					startImageRequest(base64_img, result2);
					fakeAv = false;
					checkSterge();
					bitmap2 = getCroppedBitmap(getResizedBitmap(result2));
					avatar.setImageBitmap(bitmap2);
					System.gc();
				} catch (Exception e) {

				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both parameters are unused; the upload always reads base64_img.
	 */
	public void startImageRequest(String img, Bitmap bitmaphere) {
		updateProfilePhotoRequest();
	}

	/**
	 * Puts a loaded Volley image on the given view. On error it clears requestRunning and shows a
	 * message only for a null error or a NoConnectionError.
	 */
	private class DefaultImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		/**
		 * Creates an ImageListener that sets the loaded image on the given ImageView.
		 */
		public DefaultImageListener(ImageView imageView) {
			this.imageView = imageView;

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			requestRunning = false;
			if (error == null) {
				config.context.showGenericErr("Eroare necunoscuta", 4000);
			} else {
				if (error instanceof NoConnectionError) {
					config.context.showGenericErr("Eroare conexiune", 4000);
				}
			}
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			Bitmap bmp;
			if ((bmp = response.getBitmap()) != null) {

				imageView.setImageBitmap(bmp);

			}
		}

	}

	/**
	 * Sends base64_img as a "json" parameter to updateProfilePhoto. It replaces the shared mParams
	 * map. Unlike save(), it does nothing when rpc is null.
	 */
	private void updateProfilePhotoRequest() {
		if (base64_img == null) {
			AlertMaster.addToAlertQueue("A intervenit o eroare!");
			return;
		}
		PhotoRequest reqObj = new PhotoRequest();
		reqObj.image = base64_img;
		reqObj.imagetype = "jpg";
		String url = getString(R.string.api_normal) + "?c=user&f=updateProfilePhoto";

		mParams = new HashMap<>();

		mParams.put("json", reqObj.toString());
		if (GlobalSingleton.getInstance().rpc != null) {

			GlobalSingleton.getInstance().rpc.startRequest(url, mParams, new ResponseListener() {

				@Override
				public void onSuccess() {
					AlertMaster.addToAlertQueue("Imaginea a fost modificata!");
				}

				@Override
				public void onFail() {
					AlertMaster.addToAlertQueue("A intervenit o eroare!");
				}
			});
		}
	}

	/**
	 * Crops a centred square, draws an opaque circle on a transparent ARGB_8888 canvas, then draws
	 * the bitmap with SRC_IN. That keeps pixels only inside the circle and leaves the corners
	 * transparent.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap) {

		if (bitmap.getWidth() >= bitmap.getHeight()) {

			bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
		} else {

			bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Requires nume, prenume and datanastere to be non-empty, then requires valid. requestRunning
	 * stops a second send while one is in flight.
	 */
	@Override
	protected void save() {
		ArrayList<TextView> toValidate = new ArrayList<>();
		toValidate.add(nume);
		toValidate.add(prenume);
		toValidate.add(datanastere);

		if (didValidate(toValidate, true)) {
			CvRequest reqObj;
			if (valid) {

				String tempString = email.getText().toString();

				if (requestRunning) {
					return;
				}
				requestRunning = true;
				reqObj = new CvRequest();
				reqObj.limba = lang;

				// Both fields get the same value. It is 0 until setPhoneNumber or
				// setPhone_confirmed changes it.
				reqObj.phone_confirmation = phone_confirmed;
				reqObj.phone_confirmed = phone_confirmed;
				reqObj.nume = nume.getText().toString();
				reqObj.prenume = prenume.getText().toString();
				reqObj.sex = zsex;
				if (zsex != 0) {
					gs.setSex(zsex);
				}
				gs.setSex(zsex);
				reqObj.datanasterii = datanastere.getText().toString();

				reqObj.adresa = adresa.getText().toString();
				reqObj.oras = oras.getText().toString();
				reqObj.email = tempString;

				reqObj.telefon = telefon.getText().toString();

				// Writes the chosen state back into cv as well. With zstate at -1, the existing
				// cv.scivila is sent unchanged.
				reqObj.scivila = cv.scivila = (zstate != -1) ? zstate : cv.scivila;
				if (base64_img != null) {
					reqObj.image = base64_img;
				}

				mParams = new HashMap<>();

				mParams.put("json", reqObj.toString());
				mCache.evictAll();

				// Creates the shared ServiceCaller when missing, so the request below always has a
				// caller. This fragment is passed as the listener for the result.
				if (GlobalSingleton.getInstance().rpc == null) {
					GlobalSingleton.getInstance().rpc = new ServiceCaller(this.getActivity());
				}
				if (GlobalSingleton.getInstance().rpc != null) {

					GlobalSingleton.getInstance().rpc.startRequest(url, mParams, EditeazaDatePersonale.this);
				}

			} else {

				// Reached when the last picked birth date is after today; the form scrolls to that
				// field.
				AlertMaster.addToAlertQueue("Data de na\u0219tere invalid\u0103!");
				scrollview.scrollTo(0, datanastere.getTop());

			}

		} else {

			AlertMaster.addToAlertQueue("Nu ai completat câmpurile obligatorii!");

		}

	}

	/**
	 * Same future-date check and formatting as the FAP setter. The zero-based month is incremented
	 * first. requestCode 0 writes the birth date and 1 writes datapermis; any other code formats
	 * without writing.
	 */
	@Override
	public void onSelected(int year, int monthOfYear, int dayOfMonth, int requestCode, boolean valid) {
		monthOfYear++;
		this.valid = true;
		Calendar c = Calendar.getInstance();
		int yearMine = c.get(Calendar.YEAR);
		int monthMine = c.get(Calendar.MONTH) + 1;
		int dayMine = c.get(Calendar.DAY_OF_MONTH);

		if (year > yearMine) {
			this.valid = false;
		} else if (year == yearMine) {
			if (monthOfYear > monthMine) {
				this.valid = false;
			} else if (monthOfYear == monthMine) {
				if (dayOfMonth > dayMine) {
					this.valid = false;
				}
			}
		}

		if (!this.valid) {
			AlertMaster.addToAlertQueue("Dată invalidă!");
		}

		StringBuilder b = new StringBuilder();
		b.append(year);
		b.append("-");
		if (monthOfYear < 10) {
			b.append("0");
		}
		b.append(monthOfYear);
		b.append("-");
		if (dayOfMonth < 10) {
			b.append("0");
		}
		b.append(dayOfMonth);

		switch (requestCode) {
		case 0:
			datanastere.setText(b.toString());
			break;
		case 1:
			datapermis.setText(b.toString());
			break;
		}

	}

	/**
	 * Marks the phone as confirmed so the next save() sends phone_confirmed 1, and hides the
	 * unconfirmed badge.
	 */
	public void setPhoneNumber(String phone) {
		phone_confirmed = 1;
		telefon.setText(phone);
		neconfirmat_tel.setVisibility(View.GONE);
	}

	/**
	 * True when at least one activity resolves the action with MATCH_DEFAULT_ONLY. showCamera uses
	 * it before launching the capture intent.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean ret = false;
		if (list.size() > 0) {
			ret = true;
		}
		return ret;
	}

	public void setPhone_confirmed(int phone_confirmed) {
		this.phone_confirmed = phone_confirmed;
	}

	/**
	 * Shared by both date setters and save(). It starts true, so an unchanged existing birth date
	 * passes.
	 */
	boolean valid = true;
	int phone_confirmed = 0;

	/**
	 * Payload for save(). Its toString result is what goes into the "json" parameter.
	 */
	protected class CvRequest extends RequestObject {
		public int phone_confirmed = 0;
		public int phone_confirmation = 0;
		String encoding = "base64";
		String imagetype = "jpeg";

		String smilitar;
		String limba;
		String datanasterii;
		String oras;

		String adresa;
		int scivila;
		String prenume;
		String nume;
		String permisc;
		String datapermis;
		String telefon;
		String email;
		String image;
		int sex;
	}

	/**
	 * Payload for the photo upload. Only image and imagetype are filled.
	 */
	protected class PhotoRequest extends RequestObject {
		String firma;
		String image;
		String imagetype;
	}

	public boolean email_invalid;

	/**
	 * Colours each empty field and its hint with the error colour and restores filled ones to
	 * black. It records the first empty field's top and, when scroll is set, scrolls there. It
	 * also installs focus listeners that re-run the check without scrolling when a field loses
	 * focus.
	 */
	private boolean didValidate(ArrayList<TextView> fields, boolean scroll) {
		final ArrayList<TextView> toValidate = fields;
		boolean ret = true;
		int top = 0;
		for (int i = 0; i < toValidate.size(); i++) {
			final TextView txt = toValidate.get(i);
			txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						didValidate(toValidate, false);
					}
				}
			});
			// Example: nume filled and prenume empty sets top to prenume's getTop, recolours
			// prenume and returns false.
			if (txt.getText().length() == 0) {
				if (top == 0) {
					top = txt.getTop();
				}

				txt.setTextColor(Color.parseColor("#fe0000"));
				txt.setHintTextColor(Color.parseColor("#fe0000"));
				ret = false;
			} else {

				txt.setHintTextColor(Color.parseColor("#000000"));
				txt.setTextColor(Color.parseColor("#000000"));

			}
		}
		if (!ret && scroll) {
			scrollview.scrollTo(0, top);
		}

		return ret;
	}

	/**
	 * Snapshots the view's drawing cache into picture, recycling the earlier bitmap first, and
	 * clips it to a circle. onCreateView shows picture when it is set.
	 */
	public void refreshBitmap(ImageView temp_av) {
		temp_av.setDrawingCacheEnabled(true);
		temp_av.buildDrawingCache(true);
		if (picture != null) {
			picture.recycle();
			picture = null;
		}
		picture = Bitmap.createBitmap(temp_av.getDrawingCache());
		picture = config.GetBitmapClippedCircle(picture);
		temp_av.setDrawingCacheEnabled(false);

	}

	/**
	 * The name this screen reports for itself.
	 */
	@Override
	public String getScreenName() {
		return "Editează Date Personale";
	}

}
