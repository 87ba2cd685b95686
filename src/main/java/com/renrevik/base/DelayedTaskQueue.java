/*
 * Each posted runnable is wrapped in a TaskNode, which is posted on the main-thread Handler and
 * linked into a doubly linked list from head so that cancel can find it. When a node runs, it
 * calls its task only if the task is still set and enabled is true, then unlinks itself and joins
 * freeNodes. Every list change holds the queue's lock, while the tasks themselves run without it.
 */
package com.renrevik.base;

import android.os.Handler;
import android.os.Looper;

// 延时任务队列，执行完的节点会回收复用
public final class DelayedTaskQueue {
    /**
     * head starts the list of posted nodes. freeNodes is the top of a stack of recycled nodes,
     * linked by next, that postDelayed reuses before allocating a new one.
     */
    private TaskNode head;
    private TaskNode freeNodes;
    private Handler handler;
    private boolean enabled;
    
    public DelayedTaskQueue() {
        this.handler = new Handler(Looper.getMainLooper());
        this.enabled = true;
    }
    
    private synchronized void recycleNode(TaskNode node) {
        if (node == this.head) {
            this.head = node.next;
        }
        
        if (node.prev != null) {
            node.prev.next = node.next;
        }
        
        if (node.next != null) {
            node.next.prev = node.prev;
        }
        
        node.prev = node.next = null;
        node.task = null;
        // The free stack keeps prev links too, which is why postDelayed clears the new top's prev
        // when it pops a node.
        node.next = this.freeNodes;
        if (node.next != null) {
            node.next.prev = node;
        }
        
        this.freeNodes = node;
    }
    
    /**
     * Matches by identity and clears every node holding this task, not just the first; cleared
     * nodes still fire on schedule as no-ops and are then recycled.
     */
    public final synchronized void cancel(Runnable task) {
        if (task != null) {
            for (TaskNode n = this.head; n != null; n = n.next) {
                if (n.task == task) {
                    n.task = null;
                }
            }
        }
    }
    
    public final synchronized boolean postDelayed(Runnable task, long delayMillis) {
        boolean result = false;
        
        if (this.enabled) {
            Handler h = this.handler;
            TaskNode node = null;
            
            if (task != null) {
                if ((node = this.freeNodes) != null) {
                    this.freeNodes = node.next;
                    if (node.next != null) {
                        node.next.prev = null;
                    }
                    
                    node.next = null;
                } else {
                    node = new TaskNode();
                }
                
                node.next = this.head;
                if (node.next != null) {
                    node.next.prev = node;
                }
                
                this.head = node;
                node.task = task;
            }
            
            // The result is the value returned by Handler.postDelayed; when enabled is false
            // nothing is posted and false is returned.
            if (h.postDelayed(node, delayMillis)) {
                result = true;
            }
        }
        
        return result;
    }
    
    private final class TaskNode implements Runnable {
        private TaskNode prev;
        private TaskNode next;
        private Runnable task;
        
        public final void run() {
            // Copied to a local because cancel may clear the field from another thread between the
            // check and the call.
            Runnable task = this.task;
            if (task != null) {
                if (DelayedTaskQueue.this.enabled) {
                    task.run();
                }
            }
            
            DelayedTaskQueue.this.recycleNode(this);
        }
    }
}
