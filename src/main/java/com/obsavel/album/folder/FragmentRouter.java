/*
 * Turns numeric page positions into album fragments and keeps up to five of them as soft
 * references, keyed by the position's decimal string. getFragment reuses a cached fragment unless
 * it was collected or its activity is finishing. Otherwise it creates a new one for positions 1 to
 * 10; any other position gives null.
 */
package com.obsavel.album.folder;

import java.lang.ref.SoftReference;

/**
 * 页面路由
 */
public class FragmentRouter {

	private LruCache<String, SoftReference<AlbumBaseFragment>> fragmentCache;
	private static FragmentRouter instance;
	
	private FragmentRouter() {
		fragmentCache = new LruCache<String, SoftReference<AlbumBaseFragment>>(5);
	}
	
	/**
	 * The single instance is created on the first call.
	 */
	public static FragmentRouter getInstance() {
		if (instance == null) {
			instance = new FragmentRouter();
		}
		return instance;
	}
	
	/**
	 * 根据Id获取对应的Fragment
	 * @param position id号
	 * @return 对应的Fragment
	 */
	public AlbumBaseFragment getFragment(int position) {
		AlbumBaseFragment fragment = null;
		SoftReference<AlbumBaseFragment> ref = fragmentCache.get("" + position);
		// A soft reference whose fragment has been collected counts as a cache miss.
		if (ref != null && ref.get() != null) {
			fragment = ref.get();
			if (fragment != null && fragment.getActivity() != null && fragment.getActivity().isFinishing()) {
				fragmentCache.remove("" + position);
				fragment = null;
			}
		} else {
			fragment = null;
		}
		// only a fragment that did not come from the cache is stored
		boolean cached = fragment != null;
		
		try {
			// position / 10 splits the range into 0 to 9 and 10 to 19. For example, 8 gives
			// SelectFolderFragment, 10 gives MomentListFragment, and 0 or 11 gives null.
			switch (position / 10) {
			case 0:
				switch (position) {
				case 1:
					if (fragment == null) {
						fragment = new FolderFragment();	
					}
					break;
				case 2:
					if (fragment == null) {
						fragment = new MomentsFragment();	
					}
					break;
				case 3:
					if (fragment == null) {
						fragment = new FavouriteFragment();	
					}
					break;
				case 4:
					if (fragment == null) {
						fragment = new SettingsFragment();	
					}
					break;
				case 5:
					if (fragment == null) {
						fragment = new RateUsFragment();	
					}
					break;
				case 6:
					if (fragment == null) {
						fragment = new AboutFragment();	
					}
					break;
				case 7:
					if (fragment == null) {
						fragment = new FolderListFragment();	
					}
					break;
				case 8:
					if (fragment == null) {
						fragment = new SelectFolderFragment();	
					}
					break;
				case 9:
					if (fragment == null) {
						fragment = new ImageDetailFragment();	
					}
					break;
				default:
				}
				break;
			case 1:
				switch (position) {
				case 10:
					if (fragment == null) {
						fragment = new MomentListFragment();	
					}
					break;
				default:
					break;
				}
				break;
			default:
			}
			
			// An unmapped position stores a reference to null, which a later lookup treats as a
			// miss.
			if (!cached) {
				ref = new SoftReference<AlbumBaseFragment>(fragment);
				fragmentCache.put("" + position, ref);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			fragmentCache.clear();
			System.gc();
		}
		
		// position is written on every returned fragment, whether it was cached or new.
		if (fragment != null) {
			fragment.position = position;
		}
		
		return fragment;
	}
	
	public void clearCache() {
		fragmentCache.clear();
	}
}
