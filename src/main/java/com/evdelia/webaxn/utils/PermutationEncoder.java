package com.evdelia.webaxn.utils;

import java.util.ArrayList;
import java.util.List;

public class PermutationEncoder {
	/**
	 * 16! is 20922789888000, well within a long.
	 */
	private static final long sixteenFactorial = factorial(16);

	private static long factorial(int n) {
		long result = 1;
		int i = 2;
		while(i <= n) {
			result *= i;
			i++;
		}
		return result;
	}

	/**
	 * Turns an index into a permutation of the 16 hex digits.
	 * Input, n, is a long between 0 and 16!-1.
	 */
	private static String encodeIndex(long n) {
		// Start with 16! and divide down for each position.
		long m = sixteenFactorial;
		List<String> sequence = hexDigits();
		String permuatation = "";
		int i = 0;
		while(i<16) {
			// m becomes (15-i)!, so each selector is one factorial-base digit of n and picks among
			// the unused digits. n=0 gives "0123456789abcdef", and n=1 gives "0123456789abcdfe".
			m = m / (16 - i);
			int selector = (int)(n / m);
			permuatation += sequence.get(selector);	
			sequence.remove(selector);
			n = n % m;
			i++;
		}
		return permuatation;
	}

	/**
	 * Concatenates the 16-digit permutation of each key.
	 */
	public static String encode(long[] keys) {
		// Each key adds 16 characters, and an empty array gives "".
		String permuatation = "";
		int i = 0;
		while(i<keys.length) {
			permuatation += encodeIndex(keys[i]);
			i++;
		}
		return permuatation;
	}

	/**
	 * A fresh list is built on each call because encodeIndex removes digits from it.
	 */
	private static List<String> hexDigits() {
		// List the ASCII values in order.
		List<String> sequence = new ArrayList<String>();
		int i = 0;
		// Numbers first.
		while(i<10) {
			sequence.add(Character.toString((char)(0x30+i)));
			i++;
		}
		// Now letters.
		while(i<16) {
			sequence.add(Character.toString((char)(0x61+i-10)));
			i++;
		}
		return sequence;
	}
}
