/*
 * Shows three onboarding pages in a ViewPager with a circle indicator, each page an image paired
 * with text from a string array. Pressing the start button or tapping the last page's image marks
 * onboarding as shown. It then opens sign-in or the main screen depending on whether a Firebase
 * user is signed in, clearing the task. Reaching the last page hides the skip button and the
 * indicator.
 */
package com.welvirex.app.onBoardingViews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.welvirex.app.BaseActivity;
import com.welvirex.app.MainActivity;
import com.welvirex.app.R;
import com.welvirex.app.authentication.SigninActivity;
import com.welvirex.app.onBoardingViews.tabs.GeneralOnBoardFragment;
import com.welvirex.app.preferences.WelviRexPreferences;
import com.viewpagerindicator.CirclePageIndicator;

public class OnBoardingPagerActivity extends BaseActivity {

    /**
     * Page count; getCount, the last-page check and getItem's switch over positions 0 to 2 all
     * assume three pages.
     */
    private static final int NUM_ITEMS = 3;
    private Button mSkipButton;
    private Button mOnBoardingStartButton;
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private FirebaseAuth mAuth;


    private String[] onboardingArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_onboard_pager);

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mOnBoardingStartButton=findViewById(R.id.onBoardingButton);
        mViewPager.setAdapter(mPagerAdapter);
        mAuth = FirebaseAuth.getInstance();
        mOnBoardingStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipAction(view);
            }
        });
        // Read after setAdapter; the pager builds its pages on its first layout, after onCreate
        // returns, so getItem already sees the array.
        onboardingArray=getResources().getStringArray(R.array.obBoarding_array);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // On position 2 (NUM_ITEMS - 1) both views become INVISIBLE, keeping their layout
                // space; moving back to 0 or 1 shows them again.
                int visibility = View.VISIBLE;
                if (position == NUM_ITEMS -1) {
                    visibility = View.INVISIBLE;
                }

                // Both fields are assigned further down, but this callback only fires on a later
                // page change, after onCreate has set them.
                mSkipButton.setVisibility(visibility);
                mPageIndicator.setVisibility(visibility);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPageIndicator = findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(mViewPager);

        mSkipButton = findViewById(R.id.skip_button);

    }


    public void skipAction(View view) {
        WelviRexPreferences.getSharedInstance().setHasOnboardingViewsAlreadyShown(true);
        Intent intent;
        // Without a signed-in Firebase user the next screen is sign-in, otherwise the main screen;
        // both flags clear the task so back cannot return to onboarding.
        if (mAuth.getCurrentUser() == null) {
            intent = new Intent(this, SigninActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);


        // Called as well, although FLAG_ACTIVITY_CLEAR_TASK already removes this activity from the
        // task.
        finish();
    }

    /**
     * Builds one GeneralOnBoardFragment per position, pairing drawable onboarding1, 2 or 3 with
     * the string at the same index of onboardingArray.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Would stay 0 for a position outside 0 to 2, but getCount keeps positions in that
            // range.
            int imageId=0;
            switch (position) {
                case 0:
                    imageId = R.drawable.onboarding1;
                    break;
                case 1:
                    imageId = R.drawable.onboarding2;
                    break;
                case 2:
                    imageId = R.drawable.onboarding3;
                    break;
            }
            // The string array needs at least three entries, or position 2 throws
            // ArrayIndexOutOfBoundsException.
            GeneralOnBoardFragment generalOnBoardFragment = GeneralOnBoardFragment.newInstance(imageId,onboardingArray[position]);
            // Only the last page gets a click handler; tapping its image finishes onboarding like
            // the start button.
            if (position==2){
                generalOnBoardFragment.setOnFragmentClickListener(new GeneralOnBoardFragment.OnFragmentClickListener() {
                    @Override
                    public void onClick(View view) {
                        skipAction(view);
                    }
                });
            }
            return  generalOnBoardFragment;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // A page the system restored after a rotation or process restore does not come from
            // getItem, so the last one gets its click handler again here.
            if (position == 2) {
                ((GeneralOnBoardFragment) page).setOnFragmentClickListener(new GeneralOnBoardFragment.OnFragmentClickListener() {
                    @Override
                    public void onClick(View view) {
                        skipAction(view);
                    }
                });
            }
            return page;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }



}
