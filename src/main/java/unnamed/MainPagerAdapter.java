/*
 * Pager adapter with three pages: 0 is purchase, 1 is my chara and 2 is main chara. getItem builds
 * a new fragment on each call and stores it in current and its typed field. getFragment goes
 * through instantiateItem, which returns the fragment the manager already holds for that position
 * and calls getItem only when there is none.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class MainPagerAdapter extends FragmentPagerAdapter {

	private Fragment current;
	private PurchaseFragment purchaseFragment;
	private MyCharaFragment myCharaFragment;
	private MainCharaFragment mainCharaFragment;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public Fragment getFragment(ViewPager pager, int position){
		return (Fragment)this.instantiateItem(pager, position);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {

		current = null;
		switch(position)
		{
		case 0:
			current = new PurchaseFragment();
			purchaseFragment = (PurchaseFragment)current;
			break;
		case 1:
			current = new MyCharaFragment();
			myCharaFragment =(MyCharaFragment)current;
			break;
		case 2:
			current = new MainCharaFragment();
			mainCharaFragment =(MainCharaFragment)current;
			break;
		}
		return current;
	}
}
