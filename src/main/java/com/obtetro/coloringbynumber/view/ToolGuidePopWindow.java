package com.obtetro.coloringbynumber.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

/**
 * The editor's guide to painting and its tools, over the picture. It opens by itself after the
 * first colour is painted, or from the help button; closing it tells the editor.
 */
public class ToolGuidePopWindow extends Fragment {

    private static final String FROM_HELP = "from_help";

    /**
     * The guide was closed.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener onCloseListener;

    /**
     * fromHelp: opened from the help button rather than after the first paint.
     */
    public static ToolGuidePopWindow newInstance(boolean fromHelp) {
        ToolGuidePopWindow fragment = new ToolGuidePopWindow();
        Bundle args = new Bundle();
        args.putBoolean(FROM_HELP, fromHelp);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_guide, container, false);
        boolean fromHelp = getArguments() != null && getArguments().getBoolean(FROM_HELP);
        TextView title = view.findViewById(R.id.tool_guide_title);
        title.setText(fromHelp ? R.string.tool_guide_title_help : R.string.tool_guide_title_first);
        view.findViewById(R.id.tool_guide_close).setOnClickListener(v -> close());
        // Taps on the guide itself do not reach the picture underneath.
        view.setOnClickListener(v -> {
        });
        return view;
    }

    private void close() {
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }
}
