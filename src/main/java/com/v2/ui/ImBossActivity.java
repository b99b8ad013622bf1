/*
 * Hosts three ImBoss fragment pages in a ViewPager tied to a TabLayout, and adds a title-bar icon
 * that opens the supplier settings screen. Tab titles come from string resources and are applied
 * by index after the tabs exist, and each fragment is built through its createFragment factory
 * with this activity.
 */
package com.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.base.BaseActivity;
import com.example.mystore.GzwSupplierSetActivity;
import com.v2.fragment.ImBossFragment1;
import com.v2.fragment.ImBossFragment2;
import com.v2.fragment.ImBossFragment3;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的boss
 */
public class ImBossActivity extends BaseActivity {
    private ViewPager mVp;
    private TabLayout mTabTitle;
    private List<String> mListTitle;
    private List<Fragment> mListFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.v2_activity_imboss);
        initView();
    }

    private void initView() {
        // The base title bar is set up first; showSelect then makes the right-hand icon visible
        // and gives it its click action.
        setTitleBar(105);
        showSelect();

        mTabTitle = (TabLayout) findViewById(R.id.tab_title);
        mVp = (ViewPager) findViewById(R.id.vp);
        mListFragment = new ArrayList<>();
        mListFragment.add(ImBossFragment1.createFragment(this));
        mListFragment.add(ImBossFragment2.createFragment(this));
        mListFragment.add(ImBossFragment3.createFragment(this));

        // With three pages, a limit of 2 keeps every page's fragment alive whichever tab is shown.
        mVp.setOffscreenPageLimit(2);
        mVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position >= 0 && position < mListFragment.size()) {
                    return mListFragment.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return mListFragment.size();
            }
        });
        // This creates one tab per adapter page, so the titles can only be set after it; the loop
        // below reads mListTitle by tab index, so the list needs at least as many entries as there
        // are tabs (three).
        mTabTitle.setupWithViewPager(mVp);

        mListTitle = new ArrayList<>();
        mListTitle.add(getString(R.string.apply_str1));
        mListTitle.add(getString(R.string.apply_str2));
        mListTitle.add(getString(R.string.apply_str3));

        for (int i = 0; i < mTabTitle.getTabCount(); i++) {
            mTabTitle.getTabAt(i).setText(mListTitle.get(i));
        }
        mTabTitle.setTabMode(TabLayout.MODE_FIXED);
        mTabTitle.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.application_blue));
        mTabTitle.setTabTextColors(ContextCompat.getColor(this, R.color.sys_font_color_deep), ContextCompat.getColor(this, R.color.application_blue));
        // Selecting a tab moves the pager to the same position.
        mTabTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The right-hand icon opens the supplier settings screen, passing its title as the "title"
     * extra.
     */
    private void showSelect() {
        //供应商设置
        right_set = (ImageView) findViewById(R.id.more_set_btn);
        right_set.setVisibility(View.VISIBLE);
        right_set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        GzwSupplierSetActivity.class);
                intent.putExtra("title", "供应商设置");
                startActivity(intent);
            }
        });
    }
}
