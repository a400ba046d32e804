/*
 * Holds one int guarded by the instance monitor, so each read, write and read-modify-write is
 * atomic against the others. The value serves either as a counter or as a bit set of flags;
 * ThreadWork keeps its lifecycle state in one.
 */
package com.almeto.model.thread;

public class SafeInteger {
	private int value;

	public SafeInteger(int value) {
		this.value = value;
	}

	public SafeInteger() {
	}

	/**
	 * increment and return incremented value
	 */
	public synchronized int increment() {
		value++;
		return value;
	}

	/**
	 * decrement and return decremented value
	 */
	public synchronized int decrement() {
		value--;
		return value;
	}

	/**
	 * compareExchange, return old value
	 */
	public synchronized int compareExchange(int value, int comparand) {
		// Both branches return the prior value, and the swap happens only on a match. For example,
		// with the value at 5, compareExchange(9, 5) stores 9 and returns 5, while
		// compareExchange(9, 4) stores nothing and returns 5.
		int old = 0;
		if (this.value == comparand) {
			old = this.value;
			this.value = value;
		} else {
			old = this.value;
		}
		return old;
	}

	/**
	 * add and return new value
	 */
	public synchronized int add(int value) {
		this.value += value;
		return this.value;
	}

	public synchronized int getValue() {
		return value;
	}

	public synchronized void setValue(int value) {
		this.value = value;
	}

	public synchronized boolean checkInclude(int value) {
		// True only when every bit of the mask is set. For example, with a current value of
		// 0b0110, mask 0b0100 gives true and mask 0b1100 gives false; a mask of 0 always gives
		// true.
		return (this.value & value) == value;
	}

	public synchronized boolean checkIncludeAny(int value) {
		return (this.value & value) != 0;
	}

	public synchronized void include(int flag) {
		value |= flag;
	}

	public synchronized void exclude(int flag) {
		value &= ~flag;
	}
}
