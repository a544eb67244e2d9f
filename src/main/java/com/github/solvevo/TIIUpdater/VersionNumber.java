/*
 * Holds a two-part major.minor version that orders by major first, then by minor, and can carry an
 * arbitrary extra object along.
 */
package com.github.solvevo.TIIUpdater;

public class VersionNumber implements Comparable<VersionNumber> {
	private int major;
	private int minor;
	/**
	 * Ignored by compareTo, equals and toString; App stores the source JSON download entry here.
	 */
	private Object extra;

	public VersionNumber(String str) {
		// Only the first two dot-separated parts count, so "1.2.3" becomes 1.2; a string with no
		// dot throws ArrayIndexOutOfBoundsException and a non-numeric part NumberFormatException.
		String[] s = str.split("\\.");
		major = Integer.parseInt(s[0]);
		minor = Integer.parseInt(s[1]);
	}

	public VersionNumber(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public int compareTo(VersionNumber o) {
		//Major is more important
		if (o.major > major) {
			return -1;
		} else if (major > o.major) {
			return 1;
		}
		//If major is the same, compare minor
		if (o.minor > minor) {
			return -1;
		} else if (minor > o.minor) {
			return 1;
		}
		//Otherwise, they're the same
		return 0;
	}
	
	@Override
	public String toString() {
		return major + "." + minor;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VersionNumber)) {
			return false;
		}
		VersionNumber vn = (VersionNumber) o;
		if (vn.major == major && vn.minor == minor) {
			return true;
		}
		return false;
	}

	public Object getExtra() {
		return extra;
	}
	
	public void setExtra(Object extra) {
		this.extra = extra;
	}
}
