/*
 * Stand-in for the PdfViewPager library's PDFPagerAdapter, which no registry here serves: counts
 * the pages of a PDF in the cache folder by its page objects and shows each page as a TextView
 * naming the file and page; it renders nothing.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends PagerAdapter {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private Context context;
    private final String fileName;
    private int pages;

    public PDFPagerAdapter(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        pages = countPages(new File(context.getCacheDir(), fileName));
    }

    /** 0 when the file cannot be read. */
    private static int countPages(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            return 0;
        }
        Matcher matcher = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) count++;
        return count;
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setText(fileName + " - " + (position + 1) + " / " + pages);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Drops the page count and the context; the adapter shows nothing afterwards. */
    public void close() {
        pages = 0;
        context = null;
        notifyDataSetChanged();
    }
}
