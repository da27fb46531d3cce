/*
 * Runs a two-step sign-up flow in a swipe-locked pager: page 0 is the user-details fragment and
 * page 1 the job fragment. The fragment moves between pages only through goToPhoneStep or
 * goToJobPreferencesStep, which also light the step icons. Each child gets a back-reference to
 * this fragment. The user step is kept strongly so activity results can be forwarded to it, while
 * the job step is held weakly only to show its toaster. While the fragment is started, the
 * window's soft-input mode is switched to adjust-pan and restored on stop.
 */
package com.hm.eJobsUsers.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.lang.ref.WeakReference;

public class CreateAccountFragment extends BaseFragment {

    private ImageView imgv_pas1, imgv_pas2, imgv_pas3, imgv_pas4;
    private LockableViewPager pager;

    TextView txt_pas1, txt_pas2, txt_pas3, txt_pas4;

    CreateAccountFragmentUser fm;

    public boolean forceStep2 = false;


    WeakReference<CreateAccountFragmentJobNew> createJobReference;

    /**
     * Pager adapter
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
            // so the screen name is sent and fm replaced once per creation, not on every page
            // view.
            switch (position) {
                case 0:
                    sendScreenName("Register - Pas 1");
                    fm = new CreateAccountFragmentUser();

                    fm.parent = CreateAccountFragment.this;
                    return fm;

                case 1:
                    CreateAccountFragmentJobNew cafjn = new CreateAccountFragmentJobNew();
                    cafjn.parent = CreateAccountFragment.this;
                    // Held weakly so this fragment does not keep the job page alive;
                    // showTosterInFragment copes with it being gone.
                    createJobReference = new WeakReference<CreateAccountFragmentJobNew>(cafjn);
                    return cafjn;
                default:
                    return null;
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Remember the current mode so onStop can put it back after adjust-pan has been forced.
        mode = getActivity().getWindow().getAttributes().softInputMode;
        gs.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onStop() {
        super.onStop();
        gs.context.getWindow().setSoftInputMode(mode);
    }

    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, null);

        this.pager = (LockableViewPager) view.findViewById(R.id.signupFormPager);
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // Swiping is locked, so pages change only through the step methods below.
        pager.setSwipeLocked(true);
        pager.setOffscreenPageLimit(0);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        imgv_pas1 = (ImageView)view.findViewById(R.id.imgv_pas1);
        imgv_pas2 = (ImageView)view.findViewById(R.id.imgv_pas2);
        imgv_pas3 = (ImageView)view.findViewById(R.id.imgv_pas3);
        imgv_pas4 = (ImageView)view.findViewById(R.id.imgv_pas4);

        // forceStep2 must be set before onCreateView runs; it opens page 1 directly and also asks
        // the job page for its toaster.
        if(forceStep2){
            goToPhoneStep(false);
        }

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return view;
    }

    public void confirmPhone(){

    }



    public void sendPhone(){

    }


    public void registerUser(){

    }



    /**
     * Lights step icons cumulatively and never turns any off: step 1 lights only imgv_pas2, and
     * step 3 lights imgv_pas2 through imgv_pas4. imgv_pas1 keeps whatever the layout gives it.
     */
    private void setStepIndicator(int step){
        if(step > 0){
            imgv_pas2.setImageResource(R.drawable.icon_step_on);
        }
        if(step > 1){
            imgv_pas3.setImageResource(R.drawable.icon_step_on);
        }
        if(step > 2){
            imgv_pas4.setImageResource(R.drawable.icon_step_on);
        }
    }

    /**
     * Both branches scroll to page 1 smoothly. With animation false, the indicator is set first
     * and the job page is also asked to show its toaster.
     */
    public void goToPhoneStep(boolean animation){
        if(animation){
            pager.setCurrentItem(1, true);
            setStepIndicator(1);
        }else{
            setStepIndicator(1);
            pager.setCurrentItem(1, true);
            showTosterInFragment();
        }
    }

    public void showTosterInFragment(){

        // Returns quietly when page 1 was never created or its fragment has been collected.
        if(createJobReference == null){
            return;
        }

        CreateAccountFragmentJobNew cafjn = createJobReference.get();

        if(cafjn == null){
            return;
        }

        cafjn.showToaster();


    }

    public void goToJobPreferencesStep(){
        pager.setCurrentItem(1, true);
        setStepIndicator(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the user step, and only once the pager has created it; super is not
        // called.
        if(fm != null){
            fm.onActivityResult(requestCode, resultCode, data);
        }
    }
}
