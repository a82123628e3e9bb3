/*
 * Stand-in for es.voghdev.pdfviewpager's remote.DownloadFile (the library is not served): only the
 * Listener that RemotePDFViewPager reports a download's progress and result to.
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
