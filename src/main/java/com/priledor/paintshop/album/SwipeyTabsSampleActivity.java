/*
 * Shows paged image grids with a swipeable tab strip above them, plus either a login button or a
 * welcome line, depending on whether a customer id is stored. onCreate fills the static
 * requestTypes list first, then builds two adapters that both index into it. The content adapter
 * makes one ImageGridFragment per entry, and the tab adapter makes one labelled tab per entry. The
 * tab strip listens to page changes and tab clicks move the pager, which keeps the two in step.
 * Both buttons are handled in onClick.
 */
package com.priledor.paintshop.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priledor.paintshop.BasicFragmentActivity;
import com.priledor.paintshop.LoginActivity;
import com.priledor.paintshop.R;
import com.priledor.paintshop.util.PreferredData;
import com.priledor.paintshop.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SwipeyTabsSampleActivity extends BasicFragmentActivity implements View.OnClickListener {
  private ViewPager mViewPager;
  private SwipeyTabs mTabs;
  /**
   * Static and rebuilt in every onCreate, so it holds the list of the most recently created
   * instance; the adapters read it whenever they need a page, tab or count.
   */
  private static List<Integer> requestTypes = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_swipeytab);
    PreferredData preferredData = new PreferredData(SwipeyTabsSampleActivity.this);
    requestTypes = new ArrayList<Integer>();
    // Request types: 1 = my paintings, 2 = recent, 3 = winners, 5 = top viewed
    if (preferredData != null && preferredData.getCustomerId() != null){
      // My paintings is added only when a customer id is saved, and it goes first, so with a saved
      // id the list is [1, 2, 3, 5] and without one it is [2, 3, 5].
      requestTypes.add(1);  
    }
    requestTypes.add(2); 
    requestTypes.add(3);
    requestTypes.add(5);
    mViewPager = (ViewPager) findViewById(R.id.viewpager);
    mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);

    SwipeyTabsPagerAdapter adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager());

    SwipeyTabContentPagerAdapter contentAdapter = new SwipeyTabContentPagerAdapter(
        getSupportFragmentManager());

    // The content adapter and the tab adapter both read requestTypes, so page N and tab N always
    // refer to the same request type.
    mViewPager.setAdapter(contentAdapter);
    mTabs.setAdapter(adapter);
    // The tabs receive the pager's page change callbacks, so swiping the content also updates the
    // tab strip.
    mViewPager.setOnPageChangeListener(mTabs);
    mViewPager.setCurrentItem(0);
    
    // With no customer id the login button is wired and shown. Otherwise it is hidden and the
    // welcome text shows the welcome string, a comma and the display name, or an empty name when
    // none is stored.
    if (preferredData != null && preferredData.getCustomerId() == null){
      this.findViewById(R.id.loginBtn).setOnClickListener(this);
      this.findViewById(R.id.loginBtn).setVisibility(View.VISIBLE);  
    }
    else{
      this.findViewById(R.id.loginBtn).setVisibility(View.GONE); 
      TextView welcomeText = (TextView) this.findViewById(R.id.welcomeText);
      welcomeText.setVisibility(View.VISIBLE); 
      String name = "";
      if (preferredData.getDisplayName() != null) name = preferredData.getDisplayName();
      welcomeText.setText(getString(R.string.welcome) + ", " + name);
    }
    this.findViewById(R.id.oldVersionBtn).setOnClickListener(this);
  }
  
  private class SwipeyTabContentPagerAdapter extends FragmentPagerAdapter {

    public SwipeyTabContentPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      ImageGridFragment fragment = new ImageGridFragment();
      Bundle arguments = new Bundle();
      arguments.putInt("requestType", requestTypes.get(position));
      fragment.setArguments(arguments);
      return fragment;
    }

    @Override
    public int getCount() {
      return requestTypes.size();
    }
  }

  /**
   * Supplies the tab labels and ids from the same requestTypes list as the content pages.
   */
  private class SwipeyTabsPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter {
    private final Context mContext;

    public SwipeyTabsPagerAdapter(Context context, FragmentManager fm) {
      super(fm);
      mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
      // Tab fragments carry only the label for the request type at this position.
      return SwipeyTabFragment.newInstance(getDisplayString(requestTypes.get(position)));
    }

    @Override
    public int getCount() {
      return requestTypes.size();
    }

    @Override
    public TextView getTab(final int position, SwipeyTabs root) {
      // Passing root with attachToRoot false applies the strip's layout parameters without adding
      // the view; the inflated view is returned for the caller to place.
      TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.swipey_tab_indicator,
          root, false);
      v.setText(getDisplayString(requestTypes.get(position)));
      v.setTextAppearance(getApplicationContext(), R.style.Text_Bold);              
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The captured position is the tab index, which matches the page index because both
          // adapters share requestTypes.
          mViewPager.setCurrentItem(position);
        }
      });
      return v;
    }

    @Override
    public int getTabId(int position) {
      return requestTypes.get(position);
    }
  }
  
  @SuppressWarnings("incomplete-switch")
  private String getDisplayString(int requestType) {
    String displayStr = null;
    switch(requestType){
    case 1:
      displayStr = getString(R.string.my_paintings);
      break;
    case 2:
      displayStr = getString(R.string.recent_painting);
      break;
    case 3:
      displayStr = getString(R.string.winners);
      break;
    case 5:
      displayStr = getString(R.string.top_viewed);
      break;
    }
    return displayStr;
  }

  @Override
  public void onClick(View v) {
    // Dispatches by view id. Login opens LoginActivity, and the old version button opens the URL
    // from Util.getPicasaUrl with ACTION_VIEW. Each records a click event with trackEvent.
    switch(v.getId()){
    case R.id.loginBtn:
      Intent userIntent = new Intent(SwipeyTabsSampleActivity.this, LoginActivity.class);
      startActivity(userIntent);
      trackEvent("Click", "Login", "Login");
      break;
    case R.id.oldVersionBtn:
      Intent picasaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Util.getPicasaUrl()));
      startActivity(picasaIntent);
      trackEvent("Click", "OldAlbum", "OldAlbum");
      break;
    }
  }
}
