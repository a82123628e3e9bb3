/*
 * Shows an invoice PDF, taking its URL either straight from the "imageUrl" intent extra or, when
 * that extra is absent, by posting the "urn" extra and saved user fields to an endpoint that
 * answers with "imageFileUrl". openPDF hands the URL to a RemotePDFViewPager with this activity as
 * its DownloadFile.Listener, so the download result comes back through onSuccess, onFailure and
 * onProgressUpdate. onSuccess either renders the pages in place or passes the local file to an
 * outside viewer, depending on the API level. destinationPathUrl is shared by these steps: it
 * holds the remote URL after openPDF, then the local file path, which printDocument hands to the
 * print adapter.
 */
package com.pelbeza.culliganap.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.adapter.PDFPrintDocumentAdapter;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DocViewerActivity extends BaseActivity implements DownloadFile.Listener {
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    private SweetAlertDialog pDialog;
    /**
     * Null until openPDF runs; holds the escaped remote URL until onSuccess swaps in the local
     * file path.
     */
    private String destinationPathUrl;
    private boolean retried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_viewer);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A direct "imageUrl" extra skips the network lookup; otherwise the "urn" extra is first
        // resolved to a URL by getDocUrl.
        if (getIntent().getExtras().containsKey("imageUrl")) {
            openPDF(getIntent().getExtras().getString("imageUrl"));
        } else {
            getDocUrl(getIntent().getStringExtra("urn"));
        }


    }

    private void getDocUrl(String urn) {
        JSONObject jsonBody = new JSONObject();
        try {
            // roleName falls back to "Approver" when nothing is saved; the two IDs fall back to an
            // empty string.
            String roleName = (String) SharedPreferencesUtils.getParam(this, "roleName", "Approver");
            String employeeId = (String) SharedPreferencesUtils.getParam(this, "employeeId", "");
            String customerId = (String) SharedPreferencesUtils.getParam(this, "customerId", "");

            jsonBody.put("urn", urn);
            jsonBody.put("roleName", roleName);
            jsonBody.put("employeeId", employeeId);
            jsonBody.put("customerId", customerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request built here is only sent once it is added to the application queue at the end
        // of this method.
        JsonObjectRequest jsonObjectRequest = Network.postRequestWithDialog(this,
                "https://api.example/rest/myqueue/invoice/getInvoiceImageDetails", jsonBody, new INetwork() {
                    @Override
                    public void success(JSONObject response) {

                        pDialog = new SweetAlertDialog(DocViewerActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                                .setTitleText("Loading...");
                        // The dialog is shown before the download starts and stays up through it;
                        // onSuccess cancels it, or the else branch below does when no URL came
                        // back.
                        if (pDialog != null) {

                            pDialog.setCancelable(false);
                            pDialog.show();
                        }

                        String urlImage = response.optString("imageFileUrl", null);
                        // The URL is rejected when missing, empty or the literal text "null" in
                        // any case, so {"imageFileUrl":"NULL"} shows the toast instead of opening
                        // anything.
                        if (urlImage != null && !urlImage.equalsIgnoreCase("null") && !urlImage.equals("")) {
                            openPDF(urlImage);
                        } else {
                            pDialog.cancel();
                            Toast.makeText(DocViewerActivity.this, "Image not loaded. Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed lookup leaves the screen as is, with no toast and no retry.
                    @Override
                    public void fail(String error) {
                    }
                });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.doc_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up arrow enabled in onCreate closes the viewer.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_print:
                printDocument();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void printDocument() {
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        String jobName = this.getString(R.string.app_name) + " Document";

        // Printing is skipped only while no document has been opened; between openPDF and
        // onSuccess the field still holds the remote URL rather than a local path.
        if (destinationPathUrl != null)
            printManager.print(jobName, new PDFPrintDocumentAdapter(this, "Test", destinationPathUrl), null);
    }


    private void openPDF(String imgUrl) {
        // Only spaces are escaped, so ".../inv 12.pdf" becomes ".../inv%2012.pdf"; other
        // characters pass through unchanged.
        String url = imgUrl.replace(" ", "%20");
        Log.i("imageUrl", url);
        destinationPathUrl = url;
        // The viewer gets this activity as its listener, so the download outcome is delivered to
        // the callbacks below.
        remotePDFViewPager = new RemotePDFViewPager(this, destinationPathUrl, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter exists only after a successful download on API 21 or above, so it can still be
        // null here.
        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        String toCut = url.substring(url.lastIndexOf("/") + 1);
        this.destinationPathUrl = destinationPath;
        Log.i("onSuccess " + toCut, destinationPath + " : destinationPath :" + url);
        // On API 21 and above the pages are shown inside this activity; below that the file is
        // handed to another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter = new PDFPagerAdapter(this, destinationPath);
            remotePDFViewPager.setAdapter(adapter);
            if (pDialog != null) {
                pDialog.cancel();
            }
            // Setting the pager itself as the content view replaces the activity_doc_viewer layout
            // set in onCreate.
            setContentView(remotePDFViewPager);

        } else {
            if (pDialog != null) {
                pDialog.cancel();
            }
            launchOpenPDFIntent(destinationPath);
        }

    }

    private void launchOpenPDFIntent(String destinationPath) {
        File file = new File(destinationPath);

        final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // The chooser lets the user pick a PDF app; when none can handle the intent, the
        // ActivityNotFoundException is caught and a toast is shown instead.
        Intent launchIntent = Intent.createChooser(intent, "Open File");
        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "PDF Viewer is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        Log.i("exc", "exc " + e.toString());
        // The first failure builds a new viewer for the same destinationPathUrl with this listener,
        // starting one more attempt the same way; a second failure closes the dialog and says so.
        if (!retried) {
            retried = true;
            remotePDFViewPager = new RemotePDFViewPager(this, destinationPathUrl, this);
        } else {
            if (pDialog != null) {
                pDialog.cancel();
            }
            Toast.makeText(this, "Image not loaded. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // Progress is only logged; no on-screen indicator is updated.
        Log.i("onProgressUpdate", progress + " : destinationPath :" + total);
    }
}
