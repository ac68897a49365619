package com.allevia.quran.reading.db;

/**
 * Fixed texts of the reading section.
 */
public class Arrays {

    /** The dua said on completing the Quran. */
    public static String getDoaaQuran() {
        return "اللَّهُمَّ ارْحَمْنِي بِالْقُرْآنِ، وَاجْعَلْهُ لِي إِمَامًا وَنُورًا وَهُدًى وَرَحْمَةً، "
                + "اللَّهُمَّ ذَكِّرْنِي مِنْهُ مَا نَسِيتُ، وَعَلِّمْنِي مِنْهُ مَا جَهِلْتُ، "
                + "وَارْزُقْنِي تِلَاوَتَهُ آنَاءَ اللَّيْلِ وَأَطْرَافَ النَّهَارِ، "
                + "وَاجْعَلْهُ لِي حُجَّةً يَا رَبَّ الْعَالَمِينَ.";
    }
}
