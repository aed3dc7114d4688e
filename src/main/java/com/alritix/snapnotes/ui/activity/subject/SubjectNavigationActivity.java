/*
 * Main screen with three tabs, scheduled sessions, archived subjects and all subjects, each a page
 * of a ViewPager linked to a TabLayout. onCreate builds the tabs and the add button. Each onResume
 * reloads the three lists in a background task and gives them to the pager adapter in tab order.
 * Selecting a tab updates the title, the shown page and which tab icon is highlighted.
 */
package com.alritix.snapnotes.ui.activity.subject;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.adapter.SubjectNavigationPagerAdapter;

import java.util.List;

public class SubjectNavigationActivity extends MyActivity {

    /**
     * Indexed by tab position, so the order must match the adapter's pages 0 to 2.
     */
    private static final String[] TOOLBAR_TITLES = {"Schedule", "Archive", "All Subjects"};

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SubjectNavigationPagerAdapter mSubjectNavigationPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matches tab 0, which is the tab shown at start.
        setTitle(TOOLBAR_TITLES[0]);

        initAddSubjectFAB();
        initViewPagerAndTabs();
    }

    private void initAddSubjectFAB() {
        View floatingActionButton = findViewById(R.id.add_subject);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToEditSubjectActivity();
            }
        });
    }

    /**
     * The tabs come from the adapter during setupWithViewPager, so custom views can only be set
     * afterwards, and getTabAt(0..2) assumes the adapter has at least three pages. Tab 0 starts
     * with its highlighted icon to match the starting page.
     */
    private void initViewPagerAndTabs() {
        mSubjectNavigationPagerAdapter = new SubjectNavigationPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSubjectNavigationPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.getTabAt(0).setCustomView(R.layout.icon_tab);
        ((ImageView) mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.schedule_bg_30dp);
        mTabLayout.getTabAt(1).setCustomView(R.layout.icon_tab);
        ((ImageView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.archive_30dp);
        mTabLayout.getTabAt(2).setCustomView(R.layout.icon_tab);
        ((ImageView) mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.all_subjects_30dp);

        // Every selection first resets all three icons to plain, then gives the chosen tab its
        // highlighted variant, so only one stays highlighted.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((ImageView) mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.schedule_30dp);
                ((ImageView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.archive_30dp);
                ((ImageView) mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.all_subjects_30dp);

                setTitle(TOOLBAR_TITLES[tab.getPosition()]);
                mViewPager.setCurrentItem(tab.getPosition());

                if (tab.getPosition() == 0) {
                    ((ImageView) mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.schedule_bg_30dp);
                } else if (tab.getPosition() == 1) {
                    ((ImageView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.archive_bg_30dp);
                } else {
                    ((ImageView) mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.all_subjects_bg_30dp);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Data is read off the main thread; the array order (sessions, archived, all) must match
        // the order of the setData arguments.
        new ProgressDialogAsyncTask<Void, Void, List[]>("Loading data..") {
            @Override
            protected List[] doInBackground(Void... params) {
                List<Session> scheduleSessions;
                List<Subject> archiveSubjects;
                List<Subject> allSubjects;

                scheduleSessions = getDAO().getSessionDAO().readScheduleSessions();
                // The field flags limit what is loaded for each list: the archive list also gets
                // the creation date, the full list only title and archived date.
                archiveSubjects = getDAO().getSubjectDAO().readArchiveSubjects(
                        Subject.Field.TITLE | Subject.Field.DATE_CREATED | Subject.Field.DATE_ARCHIVED);
                allSubjects = getDAO().getSubjectDAO().readAllSubjects(Subject.Field.TITLE | Subject.Field.DATE_ARCHIVED);

                return new List[]{scheduleSessions, archiveSubjects, allSubjects};
            }

            @Override
            protected void onPostExecute(List[] data) {
                mSubjectNavigationPagerAdapter.setData(data[0], data[1], data[2]);
                super.onPostExecute(data);
            }
        }.execute();
    }

    private void sendToEditSubjectActivity() {
        // No subject id is added, so the edit screen opens without an existing subject.
        Intent intent = new Intent(SubjectNavigationActivity.this, EditSubjectActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subject_navigation;
    }

    @Override
    protected void initializeViews() {
        // Called before initViewPagerAndTabs uses these views in onCreate; a null here would fail
        // there.
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }
}
