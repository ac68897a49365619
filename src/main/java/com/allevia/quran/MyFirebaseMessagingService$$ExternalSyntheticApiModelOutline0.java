/*
 * An empty final class with no members; nothing in it runs.
 */
package com.allevia.quran;

public final class MyFirebaseMessagingService$$ExternalSyntheticApiModelOutline0 {
}
