/*
 * Downloads a PDF into local storage and then shows it through the host activity. DownloadTask
 * streams the file, reports percent progress into the status overlay, and records the download in
 * CourseDatabase. It returns a DownloadResult, which onDownloadResult turns into either a page URL
 * for the listener with the overlay faded out, or an error message. The database, storage helper,
 * listener and the hide animation are all set up in onCreateView, so the task must run after the
 * view exists.
 */
package com.jalroren.IOU;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.courses.CourseDatabase;
import app.courses.FileStorage;
import app.courses.StatusViewHolder;
import app.callbacks.FileActionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FragmentPDF extends Fragment {
    public RelativeLayout errorLayout;
    public FileActionHandler listener;
    public StatusViewHolder errorView;
    public Animation hideAnimation;
    public Context context;
    public DownloadTask downloadTask = null;
    public FileStorage fileStorage;
    public CourseDatabase database;
    public String owner;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf, container, false);

        errorLayout = view.findViewById(R.id.relativeLayoutPdfFragmentError);
        errorView = new StatusViewHolder(errorLayout);

        // When this animation ends, the overlay is set to GONE, so it disappears for good once the
        // fade finishes.
        hideAnimation = AnimationUtils.loadAnimation(requireActivity().getApplicationContext(), R.anim.hideanimation);
        context = requireActivity().getApplicationContext();

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.showanimation);
        Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha0quick);
        database = CourseDatabase.getInstance(context);
        fileStorage = new FileStorage();
        // The host activity must implement FileActionHandler, or this cast throws.
        listener = (FileActionHandler) getActivity();

        return view;
    }

    /**
     * Parameters: sUrl[0] is the source URL and sUrl[1] the file name without ".pdf". sUrl[2],
     * sUrl[3] and sUrl[4] are passed both to FileStorage.getDownloadFile, in the order 4, 2, 3,
     * and to saveDownload, in the order 2, 3, 4.
     */
    public final class DownloadTask extends AsyncTask<String, Integer, DownloadResult> {

        @Override
        public DownloadResult doInBackground(String... sUrl) {

            URL url;
            File outputFile = null;
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;

            try {
                url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                DownloadResult result = null;

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    outputFile = FileStorage.getDownloadFile(sUrl[1] + ".pdf", sUrl[4], sUrl[2], sUrl[3]);
                    output = new FileOutputStream(outputFile);

                } else {
                    result = new DownloadResult("Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());

                    return result;
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The file is copied in chunks of 4096 bytes.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled

                    if (isCancelled()) {

                        input.close();
                        outputFile.delete();
                        return null;
                    }

                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or a storage error, becomes a result
                // whose status is the exception text, and a partly written file is removed.
                if (outputFile != null) {
                    outputFile.delete();
                }
                return new DownloadResult(e.toString());
            } finally {
                // This cleanup also runs after the early returns, closing the output before the
                // input and then disconnecting.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            try {

                // The record is written only after a complete download. An SQLException is just
                // printed, and the result is still Success.
                database.saveDownload(sUrl[1] + ".pdf", sUrl[2], sUrl[3], sUrl[4], sUrl[0], owner);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return new DownloadResult("Success", outputFile.getPath());
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Each progress step writes the percent, such as "25%", into the overlay's text.
            errorView.progressText.setText(progress[0] + "%");
        }

        @Override
        public void onPostExecute(DownloadResult result) {
            onDownloadResult(result);
        }

        @Override
        public void onCancelled(DownloadResult s) {
            // After a cancellation the overlay comes back in its progress state.
            errorView.showProgress();
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    public final void onDownloadResult(DownloadResult result) {
        if (result.status.contentEquals("Success")) {
            // ".pdf" is appended only when the path contains it nowhere.
            if (!result.path.contains(".pdf")) {
                result.path = result.path + ".pdf";
            }
            listener.setPageUrl(result.path);
            File file = new File(result.path);
            // The overlay fades out only if a file exists at that path; otherwise it stays as it
            // was.
            if (file.exists()) {
                try {
                    errorLayout.startAnimation(hideAnimation);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } else {
            // Any other status shows one generic message; the status text itself is not displayed.
            errorLayout.setVisibility(View.VISIBLE);
            errorView.showError("There was some error!");
        }
    }

    /**
     * The two-argument constructor always sets status to "Success", whatever is passed in, so only
     * success results carry a path.
     */
    public static final class DownloadResult {
        public String status;
        public String path;

        public DownloadResult(String status) {
            this.status = status;
        }

        public DownloadResult(String status, String path) {
            this.status = "Success";
            this.path = path;
        }
    }
}
