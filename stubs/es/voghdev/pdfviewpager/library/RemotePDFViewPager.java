/*
 * Stand-in for the PdfViewPager library's RemotePDFViewPager, which no registry here serves: a
 * ViewPager that downloads the URL into the cache folder, named by the URL's last path segment,
 * on a background thread, and reports to the listener on the main thread.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePDFViewPager extends ViewPager {
    public RemotePDFViewPager(Context context, final String url, final DownloadFile.Listener listener) {
        super(context);
        final Handler main = new Handler(Looper.getMainLooper());
        final File destination = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, destination, main, listener);
                    main.post(new Runnable() {
                        @Override public void run() { listener.onSuccess(url, destination.getAbsolutePath()); }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override public void run() { listener.onFailure(e); }
                    });
                }
            }
        }).start();
    }

    private static void download(String url, File destination, Handler main, final DownloadFile.Listener listener)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            final int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final int progress = done;
                    main.post(new Runnable() {
                        @Override public void run() { listener.onProgressUpdate(progress, total); }
                    });
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
