/*
 * Serializes access to one shared DelayedTaskQueue with class-level locking; postDelayed returns
 * false without queuing while paused is true, and cancel forwards to the queue.
 */
package com.renrevik.base;

/** 
 *	用于管理DelayedTaskQueue队列的静态类 
 */
public final class TaskScheduler
{
	
	private static boolean paused;
	private static DelayedTaskQueue scheduler = new DelayedTaskQueue();
	
	
    public synchronized static void cancel(Runnable r)
    {
         scheduler.cancel(r);
    }
    
	
	public synchronized static boolean postDelayed(Runnable r, long delayMillis)
	{
		return !paused && scheduler.postDelayed(r, delayMillis);
	}
	
}
