package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.util.LanravoPreferences;

/**
 * Navigation drawer menu; every item click is forwarded by view id to the hosting activity.
 */
public class MenuDrawerFragment extends Fragment {
	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	private int mCurrentSelectedPosition = 0;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View menu = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		// All items share one listener; the activity tells them apart by view id.
		menu.findViewById(R.id.menu_ticketz).setOnClickListener(mListener);
		menu.findViewById(R.id.menu_friends).setOnClickListener(mListener);
		menu.findViewById(R.id.menu_profile).setOnClickListener(mListener);
		menu.findViewById(R.id.menu_trophies).setOnClickListener(mListener);
		menu.findViewById(R.id.menu_account).setOnClickListener(mListener);
		menu.findViewById(R.id.menu_help).setOnClickListener(mListener);
		menu.findViewById(R.id.menu_exit).setOnClickListener(mListener);
		// Hides the whole exit frame, not only the button, when exit is not allowed.
		if (!LanravoPreferences.instance(getActivity()).isExitAllowed()) {
			menu.findViewById(R.id.menu_exit_frame).setVisibility(View.GONE);
		}
		return menu;
	}

	protected View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View aView) {
			// mCallbacks is null after onDetach, so clicks arriving then are dropped.
			if (mCallbacks != null) {
				mCallbacks.onNavItemSelected(aView.getId());
			}
		}
	};
	
	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 * 
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Needs an attached activity whose layout already holds fragmentId.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clear message instead of at the first click.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavItemSelected(int itemId);
	}
}
