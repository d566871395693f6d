/*
 * Queue in which every HIGH item is taken before any LOW item, and items of equal priority come
 * out in insertion order. It is backed by a PriorityBlockingQueue. Each Item takes a sequence
 * number from a static counter while holding the lock on the queue class, so numbers stay unique
 * across all queue instances.
 */
package com.eldalix.ttm.backend.app.utils;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

import java.util.concurrent.PriorityBlockingQueue;

public class HighLowPriorityQueue<T> implements ManualRelease {

    public enum Priority {
        HIGH,
        LOW
    }

    public static class Item<T> implements Comparable {
        public T obj;
        public Priority priority;
        public long order;

        public Item(T obj, Priority priority) {
            this.obj = obj;
            this.priority = priority;
            synchronized (HighLowPriorityQueue.class) {
                this.order = counter++;
            }
        }

        @Override
        public int compareTo(Object o) {
            Item other = (Item) o;
            // Two items compare as equal only when both priority and sequence number match.
            if(other.priority.ordinal() == priority.ordinal() && other.order == order) {
                return 0;
            }
            else {
                // A positive result means this item sorts after the other. For example, this LOW
                // against other HIGH returns 1. Two HIGH items with orders 3 and 7 put 3 first.
                return ( other.priority.ordinal() < priority.ordinal() || (other.priority.ordinal() == priority.ordinal() && other.order < order) ? 1 : -1 );
            }
        }

        @Override
        public String toString() {
            return "Item{" +
                    "obj=" + obj +
                    ", priority=" + priority +
                    ", order=" + order +
                    '}';
        }
    }

    public PriorityBlockingQueue<Item<T>> items = new PriorityBlockingQueue<>();

    public static long counter = 0;

    public Item<T> peek() {
        return items.peek();
    }

    public void enqueue(T obj, Priority priority) {
        items.add(new Item<>(obj, priority));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * PriorityBlockingQueue.remove matches items with equals, which Item does not override, so
     * pass the exact Item returned by peek.
     */
    public void remove(Item<T> item) {
        items.remove(item);
    }

    @Override
    public void release() {
        items.clear();
    }

}
