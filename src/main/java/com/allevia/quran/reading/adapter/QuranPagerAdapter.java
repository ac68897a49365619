/*
 * Supplies ViewPager pages of the mushaf, one image per page loaded from page_directory as
 * page1.png, page2.png and so on. Each page also gets a sura name line, a juz label, a page number
 * and a side border. The page count and the sura lookup table both depend on whether the theme
 * value contains "indopak" (610 pages) or not (604). setOption decides whether each newly made
 * page is color inverted for a black background. The page view itself serves as the key object,
 * which is why destroyItem can remove what instantiateItem added.
 */
package com.allevia.quran.reading.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.allevia.khalifa.R;
import com.allevia.quran.Config;
import com.allevia.quran.reading.db.DownloadManager;

import java.io.File;

public class QuranPagerAdapter extends PagerAdapter {

    /**
     * True only for the black background option, in which case instantiateItem inverts the image
     * and turns the labels white. A change affects only pages instantiated afterwards, since
     * colors are applied once per page.
     */
    public boolean isColorFilterWhite = false;
    /**
     * Must be non-null before getCount or instantiateItem runs, because both call contains on it.
     */
    public String QuranPageThemValue;

    /**
     * Created lazily from the first container's context and then reused for every page.
     */
    public LayoutInflater inflater;
    public final View.OnClickListener onClickListener;
    /**
     * Holds the page images; the file for zero-based position n is page(n+1).png here, so position
     * 0 loads page1.png.
     */
    public final String page_directory;

    /**
     * Leaves isColorFilterWhite at its default false, so pages are not inverted until setOption is
     * called.
     */
    public QuranPagerAdapter(View.OnClickListener onClickListener, String page_directory, String QuranPageThemValue) {
        this.onClickListener = onClickListener;
        this.page_directory = page_directory;
        this.QuranPageThemValue = QuranPageThemValue;
    }

    public QuranPagerAdapter(View.OnClickListener onClickListener, String page_directory, String QuranPageThemValue, int mushafOptionId) {
        this.onClickListener = onClickListener;
        this.page_directory = page_directory;
        this.QuranPageThemValue = QuranPageThemValue;
        setOption(mushafOptionId);
    }

    /**
     * Only the black background option id turns inversion on; any other id, including an unknown
     * one, turns it off. The method is final, so the constructor's call cannot reach an override.
     */
    public final void setOption(int mushafOptionId) {
        switch (mushafOptionId) {
            case R.id.mushaf_black_bg_option:
                isColorFilterWhite = true;
                break;
            default:
                isColorFilterWhite = false;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (inflater == null) {
            inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View view = inflater.inflate(R.layout.item_quran_page, null);
        // Both name arrays are indexed by sura number minus one.
        String suraNames[] = view.getResources().getStringArray(R.array.sura_names);
        String suraNamesAr[] = view.getResources().getStringArray(R.array.sura_names_ar);
        ImageView page_image = view.findViewById(R.id.page_image);

        try {
            // Decoding the full bitmap may exhaust memory on large pages; in that case the same
            // file is loaded through Glide, which loads asynchronously, so the drawable may not
            // exist yet when the filter is applied; the filter is therefore set on the view.
            Bitmap page_bitmap = DownloadManager.getImageBitmap(page_image.getContext(), page_directory + "/page" + (position + 1) + ".png");
            page_image.setImageBitmap(page_bitmap);
        } catch (OutOfMemoryError e) {
            Glide.with(page_image.getContext())
                    .load(Uri.fromFile(new File(page_directory + "/page" + (position + 1) + ".png")))
                    .into(page_image);
        }


        // Without inversion no filter is set at all, and the image keeps its original colors.
        if(isColorFilterWhite)
            page_image.setColorFilter(new ColorMatrixColorFilter(isColorFilterWhite ? MASK_WHITE : MASK_BLACK));

        view.findViewById(R.id.page_image).setOnClickListener(onClickListener);

        // Example: position 0 is page 1, which is odd, so only the left border shows; position 1
        // is page 2, which is even, so only the right border shows.
        boolean even = (position + 1) % 2 == 0;
        view.findViewById(R.id.left_border).setVisibility(even ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.right_border).setVisibility(even ? View.VISIBLE : View.INVISIBLE);

        // The view is added to the container before it is returned, as PagerAdapter requires of
        // instantiateItem.
        container.addView(view);


        TextView tv_page_info_sura = view.findViewById(R.id.tv_page_info_sura);
        TextView tv_page_info_juz = view.findViewById(R.id.tv_page_info_juz);
        TextView tv_page_number = view.findViewById(R.id.tv_page_number);

        if(QuranPageThemValue.contains("indopak")) {
            String surah_label = view.getContext().getString(R.string.surat);
            // The lookup array maps a zero-based position to a one-based sura number, and
            // subtracting one gives the index into the name arrays. The array must hold at least
            // getCount entries.
            String suraNameAr = suraNamesAr[Config.getSuraForPageArray_indopak[position] - 1];
            final String sura_name = suraNames[Config.getSuraForPageArray_indopak[position] - 1];
            tv_page_info_sura.setText(surah_label + " " + sura_name + " " + suraNameAr);
        } else {
            String surah_label = view.getContext().getString(R.string.surat);
            String suraNameAr = suraNamesAr[Config.getSuraForPageArray[position] - 1];
            final String sura_name = suraNames[Config.getSuraForPageArray[position] - 1];
            tv_page_info_sura.setText(surah_label + " " + sura_name + " " + suraNameAr);
        }

        // Juz label uses 20 pages per juz on the zero-based position: position 21 gives 20/20+1 =
        // 2, while positions 0 to 20 all give 1. Capped at 30, the last juz (pages 602-604).
        tv_page_info_juz.setText(view.getContext().getString(R.string.quran_juz2) + " " + Math.min((position - 1) / 20 + 1, 30));
        // Page numbers are one-based, so position 603 shows 604.
        tv_page_number.setText(" " + (position + 1));
        // Labels turn white only when the page is inverted; otherwise they keep the colors set in
        // the layout.
        if (isColorFilterWhite) {
            tv_page_number.setTextColor(isColorFilterWhite ? Color.WHITE : Color.BLACK);
            tv_page_info_juz.setTextColor(isColorFilterWhite ? Color.WHITE : Color.BLACK);
            tv_page_info_sura.setTextColor(isColorFilterWhite ? Color.WHITE : Color.BLACK);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // indopak 610 quran page
        if(QuranPageThemValue.contains("indopak"))
            return 610;
        return 604;
    }


    /**
     * Each row of a color matrix computes one output channel from the input RGBA values plus the
     * last column as an offset. This matrix gives 255 minus each color channel and keeps alpha, so
     * a red value of 200 becomes 55 and dark text on light paper turns light on dark.
     */
    public static final float[] MASK_WHITE = new float[]{
            -1.0f, 0, 0, 0, 255,
            0, -1.0f, 0, 0, 255,
            0, 0, -1.0f, 0, 255,
            0, 0, 0, 1.0f, 0};

    /**
     * Identity matrix: every channel is copied unchanged, with a zero offset.
     */
    public static final float[] MASK_BLACK = new float[]{
            1.0f, 0, 0,  0, 0,
            0, 1.0f, 0,  0, 0,
            0, 0, 1.0f,  0, 0,
            0, 0, 0,  1.0f, 0};


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A match means the view is the one instantiateItem returned as its key object.
        return view == object;
    }

}
