package com.allevia.quran;

/**
 * One row of the recitation lists: a reciter (from assets/qlist/qlist.txt) or one sura of a
 * reciter (from LnaguageClass.GuranAya).
 */
public class AuthorClass {
    // reciter row
    public String ServerName, RealName, EnglishName, Web_link, fav, ImgUrl, iconPath;
    // sura row: ImgUrl holds the sound, the local mp3 once downloaded, else its address
    public String arabicName, EnglishDescription, uIndex, ayaindex;
    public boolean isDownloaded;

    /** A reciter: the columns of qlist.txt, then "1" for a favourite, its icon and its folder. */
    public AuthorClass(String ServerName, String RealName, String EnglishName, String Web_link,
                       String fav, String ImgUrl, String iconPath) {
        this.ServerName = ServerName;
        this.RealName = RealName;
        this.EnglishName = EnglishName;
        this.Web_link = Web_link;
        this.fav = fav;
        this.ImgUrl = ImgUrl;
        this.iconPath = iconPath;
    }

    /** A sura: its names, its file number (3 digits) and where its sound is. */
    public AuthorClass(String arabicName, String EnglishName, String EnglishDescription, String uIndex,
                       String ayaindex, String ImgUrl, boolean isDownloaded) {
        this.arabicName = arabicName;
        this.EnglishName = EnglishName;
        this.EnglishDescription = EnglishDescription;
        this.uIndex = uIndex;
        this.ayaindex = ayaindex;
        this.ImgUrl = ImgUrl;
        this.isDownloaded = isDownloaded;
    }
}
