/*
 * Fixed-size least-recently-used cache built on a LinkedHashMap in access order, whose
 * removeEldestEntry drops the least recently read or written entry once size exceeds maxSize.
 * Every public method is synchronized on the cache object.
 */
package com.obsavel.album.folder;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
	private LinkedHashMap<K, V> map;
	private int maxSize;

	/**
	 * 初始化LruCache
	 * 
	 * @param maxSize
	 *            缓存最大数量
	 */
	public LruCache(int maxSize) {
		this.maxSize = maxSize;
		// Sized so that maxSize entries fit under the 0.75 load factor; for 5 that is ceil(6.67) +
		// 1 = 8.
		int initialCapacity = (int) Math.ceil(maxSize / 0.75f) + 1;
		map = new LinkedHashMap<K, V>(initialCapacity, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				if (size() > LruCache.this.maxSize)
					return true;
				else
					return false;
			}

		};
	}

	/**
	 * 如果存在，返回key对应value，并移动到最新使用
	 */
	public synchronized V get(K key) {
		return map.get(key);
	}
	
	/**
	 * 移除key所对应的缓存
	 */
	public synchronized void remove(K key) {
		map.remove(key);
	}

	/**
	 * 向缓存中添加值
	 */
	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	// 清空缓存
	public synchronized void clear() {
		map.clear();
	}

}
