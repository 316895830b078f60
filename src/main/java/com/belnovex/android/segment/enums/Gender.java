/*
 * Maps each constant to a fixed int code. getGender scans all constants for a matching code and
 * returns null when no code matches.
 */
package com.belnovex.android.segment.enums;

public enum Gender {
	NO_SELECT(-1),

	FEMALE(0),

	MALE(1),

	UNKNOWN(2);

	public final int value;

	private Gender(final int value) {
		this.value = value;
	}

	public static final Gender getGender(final int value) {
		for (Gender gender : Gender.values()) {
			if (gender.getValue() == value) {
				return gender;
			}
		}
		return null;
	}

	public final int getValue() {
		return value;
	}
}
