/*
 * Stand-in for the PdfViewPager library's DownloadFile, which no registry here serves: only the
 * Listener that RemotePDFViewPager reports a download to.
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);
        void onFailure(Exception e);
        void onProgressUpdate(int progress, int total);
    }
}
