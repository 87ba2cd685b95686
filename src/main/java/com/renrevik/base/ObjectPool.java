/*
 * Keeps a small reusable pool of LooperThread workers. acquire pops an idle one, or creates a new
 * one and records it in activeSlots, and release returns a thread to the pool or retires it once
 * five are idle. All arrays and counters are changed under lock. post acquires a thread and hands
 * it the task through executeAndRelease.
 */
package com.renrevik.base;

/** 
 *  LooperThread的对象池管理
 */
public class ObjectPool
{
	static int poolSize;
	/**
	 * Count of non-null entries in activeSlots; when it equals the array length there is no gap,
	 * so acquire grows the array instead of searching it.
	 */
	static int usedCount;
	static final String TAG = ObjectPool.class.getSimpleName();
	
	private static final int MAX_POOL_SIZE = 5;
	
	/**
	 * 存放可用的LooperThread实例
	 */
	static LooperThread[] pool = new LooperThread[MAX_POOL_SIZE];
	/**
	 * 保存了对所有已创建对象的引用，包括可用和不可用的
	 */
	static LooperThread[] activeSlots = new LooperThread[CapacityUtils.growCapacity(0)];
	
	static Object lock = new Object();
	

	static void release(LooperThread thread)
	{
		// Unlocked early exit; the check is repeated under lock so a thread is retired at most
		// once.
		if (thread.retired)
		{
			return;
		}
		synchronized (lock)
		{
			if (thread.retired)
			{
				return;
			}
			// 池已满时移除并结束该线程，否则放回池中
			if (poolSize >= MAX_POOL_SIZE)
			{
				activeSlots[thread.slot] = null;
				usedCount--;
				thread.retired = true;
				thread.requestQuit();
				return;
			}
			
			pool[poolSize++] = thread;
		}
	}
	
	public static LooperThread acquire()
	{
		LooperThread thread = null;
		
		synchronized (lock)
		{
			// 获取可用的LooperThread实例
			if (poolSize == 0)
			{
				thread = null;
			}
			else
			{
				thread = pool[--poolSize];
				pool[poolSize] = null;
			}
			// 如果存在可用对象
			if (thread != null)
			{ 
				return thread;
			} 
		}
		
		// 没有可用实例时创建新的LooperThread
		thread = LooperThread.create();
		if (thread == null)
		{
			return null;
		}
		
		synchronized (lock)
		{
			int freeSlot = -1;
			int capacity = activeSlots.length;
			if (usedCount != capacity)
			{
				for (int i = 0; i < capacity; i++)
				{
					if (activeSlots[i] == null)
					{
						freeSlot = i;
						break;
					}
				}
				
			} 
			else
			{
				//当前正在使用的实例数量已经达到容量的上限，需要对容量进行扩容 
				LooperThread[] newArray = new LooperThread[CapacityUtils.growCapacity(capacity)];
				System.arraycopy(activeSlots, 0, newArray, 0, capacity);
				activeSlots = newArray;
				// The new thread takes the first index past the copied entries, e.g. an old
				// capacity of 4 puts it in slot 4.
				freeSlot = capacity;
			}
			activeSlots[freeSlot] = thread;
			usedCount++;
			thread.slot = freeSlot;
		}
		return thread;
	}
	
	
	
	
	public static void post(Runnable r)
	{
		LooperThread thread = acquire();
		if (thread != null)
		{
			thread.executeAndRelease(r);
		}
	}
	
}
