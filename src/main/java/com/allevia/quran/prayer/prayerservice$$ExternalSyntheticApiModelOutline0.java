/*
 * Empty final class in the prayer package; it declares no members.
 */
package com.allevia.quran.prayer;

public final class prayerservice$$ExternalSyntheticApiModelOutline0 {
}
