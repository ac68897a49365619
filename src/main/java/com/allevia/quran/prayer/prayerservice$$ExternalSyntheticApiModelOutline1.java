/*
 * Empty final class in the prayer package, also declaring no members.
 */
package com.allevia.quran.prayer;

public final class prayerservice$$ExternalSyntheticApiModelOutline1 {
}
