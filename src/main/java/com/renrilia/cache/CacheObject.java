package com.renrilia.cache;

import com.renrilia.load.HashObject;

/**
 * 缓存对象
 */
public interface CacheObject extends HashObject {
}
