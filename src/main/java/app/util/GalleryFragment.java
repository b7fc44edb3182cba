/*
 * Shows one gallery picture loaded with Glide from the server's galleryPics folder. The "img"
 * argument, p1 to p5, selects which of the arguments src1 to src5 names the file.
 */
package app.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;

public class GalleryFragment extends Fragment {

    View rootView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intro_fragments,container,false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        imageView = rootView.findViewById(R.id.img);

        // The arguments bundle and its img key must be present, because switching on a null string
        // throws.
        String img = bundle.getString("img");


        // Any value other than p1 to p5 leaves the image view empty.
        switch (img)
        {
            case "p1":
                Glide.with(getActivity()).load(getString(R.string.url)+"galleryPics/" + bundle.getString("src1")).into(imageView);
                break;
            case "p2":
                Glide.with(getActivity()).load(getString(R.string.url)+"galleryPics/" + bundle.getString("src2")).into(imageView);
                break;
            case "p3":
                Glide.with(getActivity()).load(getString(R.string.url)+"galleryPics/" + bundle.getString("src3")).into(imageView);
                break;
            case "p4":
                Glide.with(getActivity()).load(getString(R.string.url)+"galleryPics/" + bundle.getString("src4")).into(imageView);
                break;
            case "p5":
                Glide.with(getActivity()).load(getString(R.string.url)+"galleryPics/" + bundle.getString("src5")).into(imageView);
                break;
        }
    }

}
