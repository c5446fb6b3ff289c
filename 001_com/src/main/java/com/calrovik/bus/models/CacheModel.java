/*
 * Keeps named in-memory maps of arbitrary objects inside the single model instance, so every
 * thread sees the same caches for the life of that instance. Every public method synchronizes on
 * the instance because the underlying HashMaps are not thread-safe.
 */
package com.calrovik.bus.models;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存模型: 进程内的键值缓存, 值可为任意对象. 第一个参数为缓存名 (null 为默认缓存).
 */
public class CacheModel {

	private final Map<String, Map<String, Object>> Caches = new HashMap<String, Map<String, Object>>();

	private Map<String, Object> cache(String name) {
		// Creates the named map on demand, so even a get or containsKey on an unknown name leaves
		// an empty map behind; a null name is a valid HashMap key.
		Map<String, Object> cache = Caches.get(name);
		if (cache == null) {
			cache = new HashMap<String, Object>();
			Caches.put(name, cache);
		}
		return cache;
	}

	public synchronized void put(String name, String key, Object value) {
		cache(name).put(key, value);
	}

	public synchronized Object get(String name, String key) {
		return cache(name).get(key);
	}

	public synchronized void remove(String name, String key) {
		cache(name).remove(key);
	}

	public synchronized boolean containsKey(String name, String key) {
		return cache(name).containsKey(key);
	}
}
