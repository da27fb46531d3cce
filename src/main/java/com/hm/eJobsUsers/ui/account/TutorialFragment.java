/*
 * Runs a five-page swipeable tutorial and closes itself when the user finishes or taps close. A
 * ViewPager shows one page per index, filled from the parallel arrays below. Each page change,
 * whether swiped or set by the next button, goes through onPageSelected, which updates the dot
 * indicator and the next button's label and icon. onCreateView sets page 0's indicator and label
 * before the adapter is attached, so they show correctly before any page-change event arrives.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.ui.BaseFragment;

public class TutorialFragment extends BaseFragment {

    View close,nxt_full;
    ViewPager pager;
    ImageView img,nextImage;
    TextView nextText;
    /**
     * These four arrays are read by the same page index (0 to 4), so each must keep exactly five
     * entries in matching order. The adapter's count and the hard-coded last index 4 depend on
     * that.
     */
    int[] tIdsImgs = new int[]{R.drawable.tutorial_1,R.drawable.tutorial_2,R.drawable.tutorial_3,R.drawable.tutorial_4,R.drawable.tutorial_5};
    int[] dots = new int[]{R.drawable.dotsnavigation1,R.drawable.dotsnavigation2,R.drawable.dotsnavigation3,R.drawable.dotsnavigation4,R.drawable.dotsnavigation5};
    String[] bigTexts = { "APLICĂ RAPID", "SALVEAZĂ JOBUL", "REIA RAPID CĂUTĂRILE POTRIVITE", "SCHIMBĂ MODUL DE AFIȘARE","CITEȘTE TOT ANUNȚUL"};
    String[] smallTexts = {"Poți aplica instant apasând pe butonul cu pictograma A","Poți salva un job apasând pe butonul în formă de inimă",
            "Poți salva o căutare apasând pe butonul de salvare căutare și o poți accesa mai târziu în secțiunea Salvate > Căutări",
            "Poți schimba modul de afișare a anunțurilor din carusel orizontal în listă verticală, și invers",
            "Apasă oriunde pe card pentru a vedea toate detaliile anunțului."};

    ImageView[] imgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent, so the layout's root layout params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_tutorial, null);
        // An empty listener still makes the root clickable, so taps on blank areas are consumed
        // here rather than passed to views beneath the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        close = rootView.findViewById(R.id.close);
        img = (ImageView) rootView.findViewById(R.id.img);
        nextImage = (ImageView) rootView.findViewById(R.id.img6);
        nextText = (TextView) rootView.findViewById(R.id.txt);
        nxt_full = rootView.findViewById(R.id.nxt_full);

        // Sets up page 0 directly, because the ViewPager does not call onPageSelected for the
        // initial page.
        selectImage(0);
        updateNextText(0);
        initActions();
        return rootView;
    }


    private void initActions(){

        nxt_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below the last index (4) the button advances one page with animation; on the
                // last page it closes the tutorial through the activity's back handling.
                if(pager.getCurrentItem() < 4){
                    pager.setCurrentItem(getNext(),true);
                } else {
                    config.context.onBackPressed();
                }
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.context.onBackPressed();
            }
        });

        TutorialAdapter tAdapter = new TutorialAdapter();
        pager.setAdapter(tAdapter);
        // Keeps the dots and the button label in step with the visible page, whether the page
        // changed by swiping or by the next button.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectImage(position);
                updateNextText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public void selectImage(int xposition){
        // Each dots drawable is a full indicator image for one page, so position 2 shows
        // dotsnavigation3.
        img.setImageResource(dots[xposition]);
    }

    public void updateNextText(int xposition){
        // Page 4 is the last page, so the button reads as finish with a check icon. Every other
        // page shows next.
        if(xposition == 4){
            nextText.setText("Finalizează");
            nextImage.setImageResource(R.drawable.check_tutorial);
        } else {
            nextText.setText("Următorul");
            nextImage.setImageResource(R.drawable.next_tutorial);
        }
    }

    /**
     * Clamps at the last page. On page 4 it returns 4 and stays; otherwise it returns current + 1,
     * so page 2 gives 3.
     */
    public int getNext(){
        if(pager.getCurrentItem() == 4){
            return 4;
        } else {
            return pager.getCurrentItem()+1;
        }
    }




    /**
     * Builds each page on demand. The page view doubles as the key object the ViewPager tracks.
     */
    class TutorialAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Must equal the length of the text and image arrays, or instantiateItem would index
            // past their end.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater mInflater = (LayoutInflater) LayoutInflater.from(config.context);
            ViewGroup newView = (ViewGroup) mInflater.inflate(R.layout.cell_tutorial, container, false);

            String title_txt = bigTexts[position];
            String subtitle_txt = smallTexts[position];
            int image_id= tIdsImgs[position];

            TextView title = (TextView) newView.findViewById(R.id.txt1);
            TextView subtitle = (TextView) newView.findViewById(R.id.txt2);
            ImageView image = (ImageView) newView.findViewById(R.id.img);

            title.setText(title_txt);
            subtitle.setText(subtitle_txt);
            image.setImageResource(image_id);

            title.setTypeface(TypeFaces.getMontSerratBold());
            subtitle.setTypeface(TypeFaces.getOpenSans());

            // The page must be added to the container here, since the ViewPager expects
            // instantiateItem to attach the view it returns.
            container.addView(newView);
            return newView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, which is why isViewFromObject
            // compares by identity.
            container.removeView((View) object);
        }
    }


}
