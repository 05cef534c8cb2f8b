/*
 * Splits a dotted version string into numbers and compares versions part by part, treating missing
 * trailing parts as 0, so 5.17 equals 5.17.0 and 5.9 is lower than 5.17.
 */
package com.selbetor.AdminGoods.func;

/** Номер версии программы вида 5.17.10: сравнение по числам через точку */
public class Version implements Comparable<Version> {
	private int[] parts;

	public Version(String version) {
		String[] s = version.trim().split("\\.");
		parts = new int[s.length];
		for (int i = 0; i < s.length; i++)
			parts[i] = localfunc.StrToInt(s[i]);
	}

	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b)
				return a > b ? 1 : -1;
		}
		return 0;
	}
}
