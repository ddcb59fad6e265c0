/*
 * Displays one image, named by the "PATH" argument, in a zoomable PhotoView. onCreateView builds
 * the views and a new ImageLoader, then starts the load. onDestroyView cancels pending loads, so
 * it relies on onCreateView having created the loader.
 */
package app.ixmezo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import hs.app.ixmezo.R;
import app.ixmezo.util.ImageLoader;

public class PhotoFragment extends Fragment {
    private String photoPath;
    private PhotoView photoView;
    private ImageView noImageView;
    private ProgressBar progressBar;
    private ImageLoader imageLoader;

    public PhotoFragment() {
        // Required empty public constructor
    }

    /**
     * Load errors are caught and only printed, so a bad path does not crash the fragment.
     */
    private void loadPhoto(String path) {
        try {
            imageLoader.load(
                    getContext(),
                    path,
                    photoView,
                    progressBar,
                    true,
                    1
            );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cancels any pending image loads
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        imageLoader.cancelAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        photoView = (PhotoView) view.findViewById(R.id.fragPhotoImageView);
        noImageView = (ImageView) view.findViewById(R.id.fragPhotoNoImageView);
        progressBar = (ProgressBar) view.findViewById(R.id.fragPhotoProgressBar);

        // This throws if the fragment was given no arguments Bundle, and a missing key passes null
        // to the loader.
        photoPath = getArguments().getString("PATH");

        // A new loader for each view means cancelAll reaches only the loads started from this
        // view.
        imageLoader = new ImageLoader();
        loadPhoto(photoPath);

        return view;
    }
}
