/*
 * Shows three settings pages in a ViewPager with a tab strip. The tabs are linked to the pager, so
 * each tab shows that page's title and switches to it. Pages are built lazily by a
 * FragmentStatePagerAdapter that uses the child fragment manager. onDestroyView unregisters from
 * the PangView bus and releases the view bindings.
 */
package net.jaldatia.pangview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;

public class ComicViewDragSettingFragment extends Fragment {

    @BindView(R.id.tab)
    TabLayout mTab;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    PagerAdapter mAdapter;
    private Unbinder unbind;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from either call is ignored; if unregister throws, unbind is skipped.
        try {
            PangView.getInstance().getBus().unregister(this);
            unbind.unbind();
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View content = View.inflate(inflater.getContext(), R.layout.drag_view_fragment, null);
        unbind = ButterKnife.bind(this, content);

        // The pages are nested in this fragment, so its child fragment manager owns them.
        mAdapter = new DragFragmentStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTab.setupWithViewPager(mViewPager);

        // ARGB colors: the first is for unselected tab text, the second for the selected tab.
        mTab.setTabTextColors(0xff88aaee, 0xff2244ee);

        return content;
    }

    private static class DragFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager mFragmentManager;

        public DragFragmentStatePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            mFragmentManager = fragmentManager;

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 0 to 2 map to the three settings pages; any other position gives null,
            // which the pager never asks for while getCount returns 3.
            switch (i) {
                case 0:
                    return new SettingFirstFragment();
                case 1:
                    return new SettingSecondFragment();
                case 2:
                    return new SettingThirdFragment();
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle.
            return 3;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // One fixed title per page; any other position gives an empty title.
            switch (position) {
                case 0:

                    return "설정 1";
                case 1:
                    return "설정 2";
                case 2:
                    return "설정 3";
                default:
                    return "";
            }
        }
    }
}
