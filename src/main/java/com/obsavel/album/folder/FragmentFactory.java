/*
 * Hands out album fragments by position through one shared instance, keeping at most five in an
 * LRU cache keyed by the position as a string and held by soft references so the garbage collector
 * may reclaim them. A cached fragment is reused unless it was collected or its activity is
 * finishing; otherwise position 1 gets a new FolderFragment2 and position 7 a new FolderFragment3,
 * which is then cached.
 */
package com.obsavel.album.folder;

import java.lang.ref.SoftReference;

/** 
 * Fragment工厂 
 */  
public class FragmentFactory {  
	  
    //缓存创建过的fragment, 防止重复创建
    private LruCache<String,SoftReference<AlbumSelectFragment>> cache;
    private static FragmentFactory instance;
    private FragmentFactory(){
    	cache = new LruCache<String,SoftReference<AlbumSelectFragment>>(5);
    }   
    public static FragmentFactory getInstance(){
    	if (instance==null) {
			instance = new FragmentFactory();
		}
    	return instance;
    }
    /** 
     * 生成fragment 
     */  
    public AlbumSelectFragment loadFragment(int position){  
        AlbumSelectFragment fragment = null;  
        SoftReference<AlbumSelectFragment> cachedFragment = cache.get(position+"");
        if (cachedFragment==null||cachedFragment.get()==null) {
            fragment = null;  
		}else {
			fragment = cachedFragment.get();
			if (fragment!=null&&fragment.getActivity()!=null) {
				if (fragment.getActivity().isFinishing()) {
					cache.remove(position+"");
					fragment = null;
				}
			}
		}
        // 只有缓存中没有可用的fragment时才会新建并缓存
        boolean isNewFragment = fragment == null;
        try {
			// position/10 is 0 only for 0 to 9, and only 1 and 7 are handled, so any other
			// position that is not cached returns null.
			switch (position/10) {  
			case 0:  
				//每个页面的Frgment只有初始化的时候才会调用他的无参构造,若已存在,那么会重用之前的页面的fragment  
				switch (position) {  
				case 1:  
					if (fragment == null)
						fragment = new FolderFragment2();
					break;
				case 7:  
					// 初始化fragment  
					if (fragment==null) {
						fragment = new FolderFragment3();
					}
					break;  
				}  
			}  
			if (isNewFragment) {
				SoftReference<AlbumSelectFragment> softReference = new SoftReference<AlbumSelectFragment>(fragment);
				cache.put(position+"", softReference);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			// On out of memory, every cached reference is dropped before a collection is
			// requested.
			cache.clear();
			System.gc();
		}
        if (fragment != null) {
            // Every returned fragment, reused or new, is stamped with the requested position.
            fragment.position = position;
        }
        return fragment;  
    }  
    
    public void clear(){
    	cache.clear();
    }
}
