package com.allevia.quran;

/**
 * What a list row reports to its screen: the row position and an action (QuranSuraActivity: 1
 * download, 2 delete; the offline favourites: the group).
 */
public interface MyInterface {
    void onRowAction(int position, int action);
}
