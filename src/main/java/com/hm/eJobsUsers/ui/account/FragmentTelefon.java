/*
 * Runs a two-step phone confirmation screen: step one takes a phone number and asks the server to
 * text a code to it, and step two takes that code and confirms it. goto1 and goto2 rebind the same
 * button, titles and the single edtPhoneNo field, so the field holds the number in step one and
 * the code in step two, while phoneNo carries the number across both. canSendCode limits code
 * requests per day using stored timestamps, and each accepted registerPhone reply or resend tap
 * records one. After the server confirms the code, validate() hands the number to whichever caller
 * field was set and closes the screen.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.aplica.PersonalInfoFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaDatePersonale;
import com.hm.eJobsUsers.ui.search.ResultsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTelefon extends BaseFragment {
	View rootView;
	TextView title, subtitle;
	EditText edtPhoneNo;TextView txt_trimiteCod;
	EditText edt2;View btn_trimiteCod;LinearLayout view_valideazaNumar;
	FrameLayout btn_valideazaNumar;
	TextView downtitle;
	View v_retrimite;
	View phoneImg;
	TextView textView_no_wrong;
	/**
	 * Chooses only the title wording in goto1: "modifică" when true, "adaugă" when false.
	 */
	public boolean edit;
    public boolean isWithConfirmaNumar=false;
	/**
	 * mode keeps the window's soft input mode from onStart so onStop can restore it; it stays
	 * ADJUST_PAN if onStart never ran.
	 */
	public  String phoneNo="";int mode=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    /**
     * The caller sets these fields before showing the fragment; validate() passes the confirmed
     * number to each one that is non-null.
     */
    public AlteleFragment parent2;
	public ProfilContainerFragment parent3;
	/**
	 * Set by canSendCode and stored later by register or the resend tap, so canSendCode must run
	 * before either stores it.
	 */
	public ResultsFragment parent4;long currentTimestamp;
	public RefreshListener listenerRefresh;
	public  BaseFragment parent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_create_account_telefon, null);
		// The empty listener consumes taps on the background so they do not reach views behind
		// this fragment.
		rootView.setOnClickListener(v->{});
		
		title = (TextView) rootView.findViewById(R.id.textView8);
		subtitle = (TextView) rootView.findViewById(R.id.textView9);
		downtitle= (TextView) rootView.findViewById(R.id.textView132);
		phoneImg=rootView.findViewById(R.id.phoneimg);
		title.setTypeface(TypeFaces.getMontSerratBold());
		
		edtPhoneNo= (EditText) rootView.findViewById(R.id.edt);
		 edtPhoneNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		 edtPhoneNo.setHorizontallyScrolling(false);
		
		edt2= (EditText) rootView.findViewById(R.id.edt2);
		 
		rootView.findViewById(R.id.bt_cancel).setOnClickListener(v->getActivity().onBackPressed());
		btn_trimiteCod=(View) rootView.findViewById(R.id.btn_trimiteCod);
		view_valideazaNumar=(LinearLayout) rootView.findViewById(R.id.view_valideazaNumar);
		txt_trimiteCod=(TextView) rootView.findViewById(R.id.txt_trimiteCod);
		
		textView_no_wrong= (TextView) rootView.findViewById(R.id.textView_nr);
		// Returns to the number step. It is hidden in step one, so it only works after goto2.
		textView_no_wrong.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goto1();
				
			}
		});
		// Starts in the number step, which also sets the button's text and first click handler.
		goto1();
		return rootView;
	}

	// At most 5 code requests are allowed within the same day
	private boolean canSendCode() {
		currentTimestamp = Calendar.getInstance().getTimeInMillis();

		Set<String> timestamps = gs.getPhoneRequestCounter();
		if(timestamps==null){timestamps=new HashSet<>();}

		ArrayList<Long> sortedTimestamps = gs.convertSetStringToLongArrayList(timestamps);
		if (sortedTimestamps.size() > 0) {
			if (!gs.isSameDay(currentTimestamp, sortedTimestamps.get(sortedTimestamps.size() - 1))) {
				gs.clearPhoneRequestCounter();

			} else if (sortedTimestamps.size() == 5) return false;

		}
		return true;
	}

	/**
	 * Puts the screen in the number step. The button copies the field into phoneNo before
	 * validate(1) checks it, then either calls register() or opens FragmentTelefonRequestCount
	 * when the daily limit is reached. Refilling the field from phoneNo brings back the number
	 * typed earlier when coming back from step two.
	 */
	public void goto1(){
		txt_trimiteCod.setText("Trimite-mi codul");
		btn_trimiteCod.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				phoneNo=edtPhoneNo.getText().toString();
				if(!validate(1)){return;}
				if (canSendCode()) {
					register();
				} else {
					addFragment(new FragmentTelefonRequestCount());
				}
			}
		});
		if(edit){title.setText("modifică număr de mobil".toUpperCase());}else{title.setText("adaugă număr de mobil".toUpperCase());}
		subtitle.setText("Scrie mai jos numărul de mobil pe care vrei să îl folosești cu contul tău eJobs");
		textView_no_wrong.setVisibility(View.GONE);
		phoneImg.setVisibility(View.VISIBLE);
		if(phoneNo!=null){edtPhoneNo.setText(phoneNo);}
		edtPhoneNo.setHint("Telefon");
		downtitle.setText("");
	}
	
	/**
	 * Puts the screen in the code step, reusing edtPhoneNo for the code. It is cleared and given a
	 * new hint, and the button now checks it is not empty before calling the no-argument
	 * validate().
	 */
	public void goto2(){
		txt_trimiteCod.setText("Confirmă numarul");
		btn_trimiteCod.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!validate(2)){return;}
				validate();
				
			}
		});
		
		title.setText("introdu codul de confirmare".toUpperCase());
		// phoneNo is placed inside the HTML markup, so the number shows in bold.
		subtitle.setText(Html.fromHtml("Introdu mai jos codul ce tormai a fost trimis<br>prin sms catre <b>"+phoneNo+".</b>"));
		textView_no_wrong.setVisibility(View.VISIBLE);

		SpannableString content = new SpannableString("Nu este corect numărul?");
		// 0 to 23 spans the whole 23-character text, so the entire link is underlined.
		content.setSpan(new UnderlineSpan(), 0, 23, 0);
		textView_no_wrong.setText(content);
		
		phoneImg.setVisibility(View.GONE);
		edtPhoneNo.setText("");
		edtPhoneNo.setHint("Cod");
		
		SpannableString content2 = new SpannableString("Nu ai primit codul. Retrimite cod.");
		// Characters 20 to 34 are "Retrimite cod.", so only that tappable part is underlined.
		content2.setSpan(new UnderlineSpan(), 20, 34, 0);
		downtitle.setText(content2);
		// The timestamp is stored before resend() sends its request, so a resend counts toward the
		// daily limit whatever the server answers, and the alert appears before any reply.
		downtitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canSendCode()) {
					AlertMaster.addToAlertQueue("Cod retrimis!");
					gs.setPhoneRequestCounter(currentTimestamp);
					resend();
				} else {
					addFragment(new FragmentTelefonRequestCount());
				}
			}
		});
		textView_no_wrong.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goto1();
				
			}
		});
		
		
		
	}
	
	/**
	 * A hidden "wrong number" link means the screen is in step one, so the field is refilled from
	 * phoneNo; append leaves the cursor after the text. The current soft input mode is saved
	 * before ADJUST_PAN is forced.
	 */
	@Override public void onStart() {
		super.onStart();
		if(textView_no_wrong.getVisibility()!=View.VISIBLE){
		edtPhoneNo.setText("");
		if(phoneNo!=null){edtPhoneNo.append(phoneNo);}
		}
		
		mode = getActivity().getWindow().getAttributes().softInputMode;
		GlobalSingleton.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	} 
	@Override public void onStop() {
		super.onStop();
		GlobalSingleton.context.getWindow().setSoftInputMode(mode);
	}
	
	/**
	 * Step 1 checks phoneNo, so the caller must copy the field into it first, as goto1 does. Any
	 * other step checks the field text. Only emptiness is tested.
	 */
	public boolean validate(int step){
		if(step==1){
	        if(phoneNo.length()>0){
            }else{
                AlertMaster.addToAlertQueue("Trebuie să introduci numărul de telefon.");
                return false;
            }
        }else{
            if(edtPhoneNo.getText().toString().length()>0){
            }else{
                AlertMaster.addToAlertQueue("Trebuie să introduci codul primit prin SMS.");
                return false;
            }
        }
        return true;
    }
	
	/**
	 * On status_code 200 the reply stores currentTimestamp and moves to step two; any other status
	 * shows an invalid-number alert. A reply without status_code only prints the exception, and
	 * onFailed does nothing, so in both cases the screen stays on step one.
	 */
	public void register(){
        JSONObject obj=new JSONObject();
        try{
            obj.put("phone",phoneNo);
        }catch(Exception e){};
        gs.startSimpleRequest(getString(R.string.api_normal)+"?c=user&f=registerPhone", obj, (new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject response) {
                try{

                    int status_code= response.getInt("status_code");
                    if (status_code == 200) {
                        gs.setPhoneRequestCounter(currentTimestamp);
                        goto2();

                    }else{
						AlertMaster.addToAlertQueue("Te rugăm să introduci un număr valid de telefon!");
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        }));
    }
	/**
	 * Calls the same registerPhone endpoint as register but ignores the status, so the screen
	 * stays on the code step.
	 */
	public void resend(){
        JSONObject obj=new JSONObject();
        try{
            obj.put("phone",phoneNo);
        }catch(Exception e){};
        gs.startSimpleRequest(getString(R.string.api_normal)+"?c=user&f=registerPhone", obj, (new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject response) {
                try{

                    response.getInt("status_code");
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        }));
    }

	/**
	 * Sends the number from step one with the code now in the field. On status_code 200 it hides
	 * the keyboard, ignoring any failure, marks the phone as confirmed, asks listenerRefresh to
	 * refresh and informs the callers. Any other status shows a wrong-code alert.
	 */
	public void validate(){
		JSONObject obj=new JSONObject();
		try{
			obj.put("phone",phoneNo);
			obj.put("phone_code",edtPhoneNo.getText().toString());
		}catch(Exception e){};
		gs.startSimpleRequest(getString(R.string.api_normal)+"?c=user&f=confirmPhone", obj, (new GlobalSingleton.simpleJsonReqDelegate() {
			@Override
			public void receivedJSON(JSONObject response) {
				try{

					int status_code= response.getInt("status_code");
					if (status_code == 200) {
						try{((MainActivity)getActivity()).hideKeyboard();}catch(Exception e){}
						gs.phone_confirmed=true;
						if(listenerRefresh!=null)listenerRefresh.doRefresh(true);
						// Only an EditeazaDatePersonale or PersonalInfoFragment parent gets the
						// number, but any non-null parent leads to a back press.
						if(parent!=null){
						  if(parent instanceof EditeazaDatePersonale)	((EditeazaDatePersonale)parent).setPhoneNumber(phoneNo);
						  else if(parent instanceof PersonalInfoFragment) ((PersonalInfoFragment)parent).setPhoneNumber(phoneNo);
                              getActivity().onBackPressed();

						}
						// Each non-null caller field adds its own onBackPressed call, so with more
						// than one set the screen goes back more than once.
						if(parent2!=null){parent2.setPhoneNumber(phoneNo);getActivity().onBackPressed();}
						if(parent3!=null){parent3.setPhoneNumber(phoneNo);getActivity().onBackPressed();}
						if(parent4!=null){parent4.setPhoneNumber(phoneNo);getActivity().onBackPressed();}
						
					}else{
						AlertMaster.addToAlertQueue("Codul introdus este incorect!");
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {
			}
		}));
	}
}
