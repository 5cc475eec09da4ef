package com.welvirex.app.onBoardingViews.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvirex.app.R;

/**
 * A single introduction page: an image with a caption.
 */
public class GeneralOnBoardFragment extends Fragment {
    private OnFragmentClickListener mOnFragmentClickListener;

    public void setOnFragmentClickListener(OnFragmentClickListener mOnFragmentClickListener) {
        this.mOnFragmentClickListener = mOnFragmentClickListener;
        // A page the system restored has its view before the pager sets the listener again.
        if (getView() != null) getView().findViewById(R.id.imageView).setOnClickListener(mOnFragmentClickListener);
    }


    /**
     * Image and text are kept in the fragment arguments, so a page the system recreates after a
     * rotation or process restore shows them again.
     */
    public static GeneralOnBoardFragment newInstance(int imageId, String text) {
        GeneralOnBoardFragment f = new GeneralOnBoardFragment();
        Bundle args = new Bundle();
        args.putInt("imageId", imageId);
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_general_onboard, container, false);
        ImageView imageView = v.findViewById(R.id.imageView);
        TextView textView = v.findViewById(R.id.onBoardingTextView);
        imageView.setImageResource(requireArguments().getInt("imageId"));
        textView.setText(requireArguments().getString("text"));
        // On pages with no listener this passes null, so the image does nothing when tapped.
        imageView.setOnClickListener(mOnFragmentClickListener);
        return v;
    }

    /**
     * A marker type so the listener is set with a named onboarding-specific handler.
     */
    public interface OnFragmentClickListener extends View.OnClickListener{

    }

}
