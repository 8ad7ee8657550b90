/*
 * Turns the player layout into a typed holder of its views, so callers can reach the station
 * spinner, the start and stop icons, the loading indicator and their containers without repeated
 * lookups. inflate builds the tree from the player layout and passes it to bind, which is also
 * called directly by ActivityHomeBinding for the embedded player. bind finds each required child
 * by id in a fixed order. It builds the holder only when all eight are found, and otherwise throws
 * a NullPointerException naming the first missing id.
 */
package com.miveria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miveria.R;

public final class PlayerBinding implements ViewBinding {
    public final ConstraintLayout actions;
    public final LinearLayout details;
    public final ImageView icon;
    public final ConstraintLayout playerDetails;
    public final AppCompatSpinner radiosList;
    /**
     * The root is kept private and exposed through getRoot, while the child views are public final
     * fields.
     */
    private final ConstraintLayout rootView;
    public final ImageView start;
    public final ImageView stop;
    public final ProgressBar streamingLoading;

    private PlayerBinding(ConstraintLayout rootView, ConstraintLayout actions, LinearLayout details, ImageView icon, ConstraintLayout playerDetails, AppCompatSpinner radiosList, ImageView start, ImageView stop, ProgressBar streamingLoading) {
        this.rootView = rootView;
        this.actions = actions;
        this.details = details;
        this.icon = icon;
        this.playerDetails = playerDetails;
        this.radiosList = radiosList;
        this.start = start;
        this.stop = stop;
        this.streamingLoading = streamingLoading;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is not attached here, so attaching is controlled by the flag alone and happens
        // at most once.
        View root = inflater.inflate(R.layout.player, parent, false);
        // A true flag with a null parent fails on addView, so callers asking for attachment must
        // supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PlayerBinding bind(View rootView) {
        // id is reassigned before each lookup, so when a check fails the error reports exactly
        // that view. For example, if actions, details and icon are found but player_details is
        // missing, the message names player_details.
        int id = R.id.actions;

        // Each cast assumes the view with that id has the stated widget type; a different type
        // raises ClassCastException rather than the missing-view error.
        ConstraintLayout actions = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (actions != null) {
            id = R.id.details;

            LinearLayout details = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (details != null) {
                id = R.id.icon;

                ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (icon != null) {
                    id = R.id.player_details;

                    ConstraintLayout playerDetails = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (playerDetails != null) {
                        id = R.id.radios_list;

                        AppCompatSpinner radiosList = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
                        if (radiosList != null) {
                            id = R.id.start;

                            ImageView start = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (start != null) {
                                id = R.id.stop;

                                ImageView stop = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (stop != null) {
                                    id = R.id.streaming_loading;

                                    ProgressBar streamingLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                    if (streamingLoading != null) {
                                        // Reached only after all eight lookups succeed; the root
                                        // must itself be a ConstraintLayout.
                                        return new PlayerBinding((ConstraintLayout) rootView, actions, details, icon, playerDetails, radiosList, start, stop, streamingLoading);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its resource name so the message is readable.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
