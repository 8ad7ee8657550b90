/*
 * Turns the home screen layout into a typed holder of its views. inflate builds the view tree from
 * the activity_home layout and passes it to bind. bind looks up the nested player layout and the
 * web view by id, then wraps the player part in its own PlayerBinding. If either view is absent,
 * bind throws a NullPointerException that names the missing id.
 */
package com.miveria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miveria.R;

public final class ActivityHomeBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final PlayerBinding playerLayout;
    public final WebView webView;

    private ActivityHomeBinding(ConstraintLayout rootView, PlayerBinding playerLayout, WebView webView) {
        this.rootView = rootView;
        this.playerLayout = playerLayout;
        this.webView = webView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the parent supply layout parameters without
        // adding the view; attaching happens in the next step.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        // Callers passing true must give a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityHomeBinding bind(View rootView) {
        // id always holds the id being looked up, so the error below names the first view that was
        // not found; for example, with the player layout present but the web view absent, the
        // message names webView.
        int id = R.id.player_layout;

        View playerLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (playerLayoutView != null) {
            PlayerBinding playerLayout = PlayerBinding.bind(playerLayoutView);
            id = R.id.webView;

            WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (webView != null) {
                // The cast requires the layout's root element to be a ConstraintLayout.
                return new ActivityHomeBinding((ConstraintLayout) rootView, playerLayout, webView);
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
